package com.vallebex.video.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallebex.video.BrowseTest;
import com.vallebex.video.Host;
import com.vallebex.video.MainActivity;
import com.vallebex.video.R;
import com.vallebex.video.page.BasePage;
import com.vallebex.video.resource.ResultAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The search page: heat words, typed searches with paging, history, and results opening the detail page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Opens the search page from the slide menu, once its heat words are on screen. */
	static SearchPage openFromMenu(MainActivity main) throws Exception {
		ListView menu = main.findViewById(R.id.lvSlideMenu);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		SearchPage page = (SearchPage) BasePage.currentPage();
		Host.waitFor("heat words", () -> list(page).getChildCount() > 0);
		return page;
	}

	static ListView list(SearchPage page) {
		return page.getRootView().findViewById(R.id.lvResource);
	}

	/** The texts the list's rows show (heat words: the word; history: the keyword; results: the name). */
	static List<String> rows(SearchPage page) {
		ListView list = list(page);
		Host.idle();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.text_row);
			if (text == null) text = list.getChildAt(i).findViewById(R.id.tvResourceName);
			if (text == null) text = (TextView) list.getChildAt(i);
			texts.add(text.getText().toString());
		}
		return texts;
	}

	static void tap(SearchPage page, int position) {
		ListView list = list(page);
		list.performItemClick(list.getChildAt(position), position, position);
		Host.idle();
	}

	/** Taps the search field, types the keyword and presses Enter. */
	static void enter(SearchPage page, String keyword) {
		page.searchInput.performClick();
		page.searchInput.setText(keyword);
		page.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	static void waitResults(SearchPage page, int count) throws Exception {
		Host.waitFor(count + " results", () -> list(page).getAdapter() instanceof ResultAdapter && list(page).getCount() == count);
	}

	static String lastSearch() throws Exception {
		List<String> log = Host.server().requestLog();
		for (int i = log.size() - 1; ; i--) if (log.get(i).startsWith("POST /search ")) return log.get(i);
	}

	@Test
	public void heatWordsShowFirstAndTappingOneSearchesIt() throws Exception {
		MainActivity main = Host.launchMain();
		SearchPage page = openFromMenu(main);
		assertTrue(page.isRoot());
		List<String> words = rows(page);
		assertEquals(7, words.size());
		for (int i = 0; i < words.size(); i++) {
			TextView row = list(page).getChildAt(i).findViewById(R.id.text_row);
			assertEquals(String.valueOf(i + 1), ((TextView) list(page).getChildAt(i).findViewById(R.id.rank_row)).getText());
			assertEquals(i < 3, row.getCurrentTextColor() == 0xFFE61A6B);
			if (i > 0) assertTrue(Host.server().searchCount(words.get(i - 1)) >= Host.server().searchCount(words.get(i)));
		}
		assertTrue(words.contains("travel"));
		tap(page, words.indexOf("travel"));
		waitResults(page, 5);
		assertTrue(lastSearch(), lastSearch().startsWith("POST /search {key=travel, pn=1, ps=12,"));
		assertTrue(lastSearch(), lastSearch().contains(", hid=0, rf=menu.search_hot,"));
		assertEquals("travel", page.searchInput.getText().toString());
		List<String> names = rows(page);
		for (String name : names) assertTrue(name, name.contains("Travel"));
		tap(page, 2);
		assertSame(main.getTasksPage(), BasePage.currentPage());
		assertEquals(names.get(2), ((TextView) main.getTasksPage().getRootView().findViewById(R.id.task_name)).getText());
	}

	@Test
	public void heatSearchOnMyVideosOpensSearchWithSourceVideos() throws Exception {
		MainActivity main = Host.launchMain();
		ListView menu = main.findViewById(R.id.lvSlideMenu);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		main.getDownloadPage().getRootView().findViewById(R.id.btnHeatSearch).performClick();
		SearchPage page = (SearchPage) BasePage.currentPage();
		Host.waitFor("heat words", () -> list(page).getChildCount() > 0);
		tap(page, rows(page).indexOf("cat"));
		waitResults(page, 3);
		assertTrue(lastSearch(), lastSearch().startsWith("POST /search {key=cat,"));
		assertTrue(lastSearch(), lastSearch().contains(", rf=videos.search_hot,"));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertSame(page.heatwordAdapter, list(page).getAdapter());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertSame(main.getDownloadPage(), BasePage.currentPage());
	}

	@Test
	public void typedKeywordShowsHistoryAndResultsPageUntilTotal() throws Exception {
		SearchPage page = openFromMenu(Host.launchMain());
		page.pageSize = 2;
		page.searchInput.setText("Travel");
		assertSame(page.historyAdapter, list(page).getAdapter());
		int before = Host.server().requestCount("/search");
		enter(page, "Travel");
		waitResults(page, 5);
		List<String> pages = new ArrayList<>();
		for (String line : Host.server().requestLog()) if (line.startsWith("POST /search {key=Travel,")) pages.add(line);
		assertEquals(3, pages.size());
		for (int pn = 1; pn <= 3; pn++)
			assertTrue(pages.get(pn - 1), pages.get(pn - 1).startsWith("POST /search {key=Travel, pn=" + pn + ", ps=2,"));
		list(page).setSelection(4);
		Host.idle();
		assertEquals("The above is all the result.", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 3, Host.server().requestCount("/search"));
	}

	@Test
	public void emptyKeywordNoMatchesAndHistoryOrder() throws Exception {
		MainActivity main = Host.launchMain();
		SearchPage page = openFromMenu(main);
		enter(page, "");
		assertEquals(main.getString(R.string.search_field_empty), ShadowToast.getTextOfLatestToast());
		enter(page, "cat");
		waitResults(page, 3);
		enter(page, "zzz");
		String none = main.getString(R.string.search_result_empty);
		Host.waitFor("no results", () -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertSame(page.heatwordAdapter, list(page).getAdapter());
		enter(page, "cat");
		waitResults(page, 3);
		page.searchInput.setText("c");
		assertEquals(List.of("cat", "zzz"), rows(page));
		tap(page, 1);
		Host.waitFor("no results", () -> page.searchInput.getText().toString().equals("zzz") && list(page).getAdapter() == page.heatwordAdapter);
		assertTrue(lastSearch(), lastSearch().contains("rf=menu.search_history,"));
		page.searchInput.setText("c");
		assertEquals(List.of("zzz", "cat"), rows(page));
	}

	@Test
	public void aNewSearchDropsTheAnswerOfTheOneStillLoading() throws Exception {
		SearchPage page = openFromMenu(Host.launchMain());
		var server = Host.server();
		int before = server.requestCount("/search");
		enter(page, "cat");
		enter(page, "Travel"); // before the answer for "cat" is delivered
		Host.waitFor("both searches", () -> server.requestCount("/search") == before + 2);
		waitResults(page, 5);
		Thread.sleep(300);
		Host.idle();
		assertEquals(5, list(page).getCount());
	}

	@Test
	public void failedSearchShowsNetworkErrorAndHeatWords() throws Exception {
		MainActivity main = Host.launchMain("search_url", "http://127.0.0.1:" + Host.PORT + "/none");
		SearchPage page = openFromMenu(main);
		enter(page, "cat");
		String error = main.getString(R.string.error_network);
		Host.waitFor("error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertSame(page.heatwordAdapter, list(page).getAdapter());
		assertEquals(android.view.View.GONE, page.getRootView().findViewById(R.id.layoutSearchWait).getVisibility());
	}
}
