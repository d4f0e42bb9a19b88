/*
 * Robolectric tests of the Rank, Feature and detail pages, checked against the StubServer's
 * videos, its request counts and its request log. list finds a page's list; rows waits for the
 * first row on screen and checks its text; tap scrolls to a row and then clicks it. waitThumb
 * polls until a non-placeholder bitmap shows, and thumbRequests counts thumbnail requests of one
 * size by their log text. Several tests call Host.launchMain again partway through to check what
 * the next start reuses from memory, disk or the server.
 */
package com.vallebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.vallebex.video.cache.FileCache;
import com.vallebex.video.net.HttpClientProvider;
import com.vallebex.video.net.RequestClient;
import com.vallebex.video.page.BasePage;
import com.vallebex.video.resource.VideoInfo;
import com.vallebex.video.support.QueryParams;
import com.vallebex.video.support.Settings;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The Rank and Feature pages, the detail page, thumbnails and the request cache. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	static ListView list(BasePage page) {
		return page.getRootView().findViewById(R.id.lvResourceList);
	}

	/** The names of the list's videos, once its first rows are on screen. */
	static List<String> rows(ListView list) throws Exception {
		Host.waitFor("rows", () -> list.getChildCount() > 0);
		List<String> names = new ArrayList<>();
		// Names come from the adapter for every position, visible or not; only row 0's text is
		// compared with the screen.
		for (int i = 0; i < list.getCount(); i++) names.add(((VideoInfo) list.getItemAtPosition(i)).getName());
		assertEquals(names.get(0), Host.text(list.getChildAt(0), R.id.tvResourceName));
		return names;
	}

	/** Taps the row at the position, scrolling it into view first. */
	static void tap(ListView list, int position) {
		list.setSelection(position);
		Host.idle();
		// After setSelection, the row's child index is its position minus the first visible
		// position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Host.idle();
	}

	/** Waits until the image view shows a loaded thumbnail, not the placeholder. */
	static Bitmap waitThumb(ImageView view) throws Exception {
		Host.waitFor("thumbnail", () -> view.getDrawable() instanceof BitmapDrawable
				&& shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.category_video);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static long thumbRequests(int size) throws Exception {
		// The trailing comma keeps size 96 from also counting entries with size 960.
		return Host.server().requestLog().stream().filter(l -> l.contains("type=thumb, size=" + size + ",")).count();
	}

	@Test
	public void rankPageListsMostDownloadedWithThumbnailsAndOpensDetail() throws Exception {
		MainActivity main = Host.launchMain();
		StubServer server = Host.server();
		assertSame(main.rankPage, BasePage.currentPage());
		List<StubServer.Video> ranked = new ArrayList<>(server.videos());
		// Sorted by download count, highest first; the rank list must show exactly this order.
		ranked.sort((a, b) -> server.downloadCount(b.pid, b.fid) - server.downloadCount(a.pid, a.fid));
		ListView list = list(main.rankPage);
		assertEquals(ranked.stream().map(v -> v.title).collect(Collectors.toList()), rows(list));
		waitThumb(list.getChildAt(0).findViewById(R.id.ivResourceThumb));
		// The row's thumbnail must be requested at size 96 for the top-ranked video.
		assertTrue(server.requestLog().stream().anyMatch(l -> l.startsWith("POST /res {pid=" + ranked.get(0).pid + ", fid="
				+ ranked.get(0).fid + ", type=thumb, size=96,")));
		tap(list, 2);
		assertSame(main.getTasksPage(), BasePage.currentPage());
		assertEquals(ranked.get(2).title, Host.text(main.getTasksPage().getRootView(), R.id.task_name));
	}

	@Test
	public void featurePageFromMenuListsFeaturedVideos() throws Exception {
		MainActivity main = Host.launchMain();
		// The count is taken before the page opens, so exactly one more /recommend request is
		// expected afterwards.
		int asked = Host.server().requestCount("/recommend");
		ListView menu = main.findViewById(R.id.lvSlideMenu);
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		Host.idle();
		assertSame(main.featurePage, BasePage.currentPage());
		assertEquals("Feature", Host.text(main.featurePage.getRootView(), R.id.tvResourceTitle));
		ListView list = list(main.featurePage);
		assertEquals(Host.server().videos().stream().filter(v -> v.featured).map(v -> v.title).collect(Collectors.toList()), rows(list));
		assertEquals(asked + 1, Host.server().requestCount("/recommend"));
		waitThumb(list.getChildAt(0).findViewById(R.id.ivResourceThumb));
		tap(list, 1);
		assertEquals(rows(list).get(1), Host.text(main.getTasksPage().getRootView(), R.id.task_name));
	}

	@Test
	public void detailPageShowsVideoThumbnailAndTaskState() throws Exception {
		MainActivity main = Host.launchMain();
		ListView list = list(main.rankPage);
		// The row is found by name, so the test does not depend on where that video ranks.
		int pos = rows(list).indexOf("Guitar Basics Lesson");
		long before = thumbRequests(240);
		tap(list, pos);
		View root = main.getTasksPage().getRootView();
		assertSame(main.getTasksPage(), BasePage.currentPage());
		assertEquals("Guitar Basics Lesson", Host.text(root, R.id.task_name));
		assertEquals("Learn four chords and a strumming pattern in fifteen minutes.\t( Music )\nTuneSchool", Host.text(root, R.id.task_desc));
		ImageView image = root.findViewById(R.id.task_image);
		Bitmap shown = waitThumb(image);
		assertEquals(240, shown.getWidth());
		// The detail image is requested at size 240, exactly once.
		assertEquals(before + 1, thumbRequests(240));
		assertEquals("Download", Host.text(root, R.id.btnTask));
		root.findViewById(R.id.btnBackIndex).performClick();
		assertSame(main.rankPage, BasePage.currentPage());
		// another video, then this one again: its thumbnail comes from memory at once
		tap(list, pos == 0 ? 1 : 0);
		waitThumb(image);
		root.findViewById(R.id.btnHome).performClick();
		assertSame(main.rankPage, BasePage.currentPage());
		tap(list, pos);
		// The same Bitmap object shows again, so it came from memory.
		assertSame(shown, ((BitmapDrawable) image.getDrawable()).getBitmap());
		// The second 240 request belongs to the other video; reopening this one added none.
		assertEquals(before + 2, thumbRequests(240));
		// a new process finds it on disk
		main = Host.launchMain();
		list = list(main.rankPage);
		tap(list, pos);
		root = main.getTasksPage().getRootView();
		assertEquals(240, waitThumb(root.findViewById(R.id.task_image)).getWidth());
		// After a new launch the image comes from disk: the count is still before + 2.
		assertEquals(before + 2, thumbRequests(240));
		// once asked for, the video is a known task and shows its state
		root.findViewById(R.id.btnTask).performClick();
		assertEquals("Downloading", Host.text(root, R.id.btnTask));
		assertFalse(root.findViewById(R.id.btnTask).isEnabled());
		root.findViewById(R.id.btnBackIndex).performClick();
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		// The state shown comes from the known task, not from the button's earlier text.
		assertEquals("Downloading", Host.text(root, R.id.btnTask));
	}

	@Test
	public void requestCacheIsReusedWithinItsTimeAndCleared() throws Exception {
		MainActivity main = Host.launchMain();
		StubServer server = Host.server();
		// text comes back whole, also where a character spans two reads of 1024 bytes
		String text = "a" + "\u00e9".repeat(1000);
		FileCache.getInstance().writeCached("text", text);
		assertEquals(text, FileCache.getInstance().readCached("text", 60));
		waitThumb(list(main.rankPage).getChildAt(0).findViewById(R.id.ivResourceThumb));
		int rank = server.requestCount("/heatres");
		main = Host.launchMain();
		rows(list(main.rankPage));
		// The second launch within the cache time sends no new /heatres request.
		assertEquals(rank, server.requestCount("/heatres"));
		File dir = new File(Settings.getSetting("gPathCatch"));
		// Every cache file is backdated by two days (2 * 86,400,000 ms), which makes the next
		// launch fetch again.
		for (File f : dir.listFiles()) f.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
		main = Host.launchMain();
		rows(list(main.rankPage));
		assertEquals(rank + 1, server.requestCount("/heatres"));
		waitThumb(list(main.rankPage).getChildAt(0).findViewById(R.id.ivResourceThumb));
		long thumbs = thumbRequests(96);
		main.getSlidingMenu().findViewById(R.id.btn_settings).performClick();
		BasePage.currentPage().getRootView().findViewById(R.id.btnClearCache).performClick();
		assertEquals("Cache is cleared", ShadowToast.getTextOfLatestToast());
		// Clearing the cache must leave the directory empty.
		assertEquals(0, dir.listFiles().length);
		main = Host.launchMain();
		waitThumb(list(main.rankPage).getChildAt(0).findViewById(R.id.ivResourceThumb));
		assertEquals(rank + 2, server.requestCount("/heatres"));
		// After clearing, the row thumbnails are fetched again from the server.
		assertTrue(thumbRequests(96) > thumbs);
	}

	@Test
	public void thumbnailCutShortIsNotKeptInTheCache() throws Exception {
		// a thumbnail server whose answers end halfway through their declared length
		AtomicInteger answered = new AtomicInteger();
		// Port 0 lets the system choose a free port, read back through getAddress.
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", ex -> {
			// Declares 4000 bytes but sends 2000 and closes, so the client receives a cut-short
			// body.
			ex.sendResponseHeaders(200, 4000);
			ex.getResponseBody().write(new byte[2000]);
			answered.incrementAndGet();
			ex.close();
		});
		cut.start();
		try {
			MainActivity main = Host.launchMain("res_url", "http://127.0.0.1:" + cut.getAddress().getPort() + "/res");
			rows(list(main.rankPage));
			Host.waitFor("thumbnail answers", () -> answered.get() > 0);
			// Loops until no new answer arrives within 500 ms, idling the looper between checks,
			// so every thumbnail load has finished.
			for (int n = 0; n != answered.get(); Host.idle()) {
				n = answered.get();
				Thread.sleep(500);
			}
			// The filter selects names made of three digit groups joined by underscores; none of
			// them may remain.
			String[] kept = new File(Settings.getSetting("gPathCatch")).list((dir, name) -> name.matches("\\d+_\\d+_\\d+"));
			assertEquals(List.of(), Arrays.asList(kept));
		} finally {
			cut.stop(0);
		}
	}

	@Test
	public void failedListAnswerShowsNetworkErrorAndIsAskedAgain() throws Exception {
		MainActivity main = Host.launchMain("recommend_url", "http://127.0.0.1:" + Host.PORT + "/none");
		StubServer server = Host.server();
		int asked = server.requestCount("/none");
		ListView menu = main.findViewById(R.id.lvSlideMenu);
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		String error = main.getString(R.string.error_network);
		Host.waitFor("error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		// After the failed answer the list is empty and the wait layout is hidden.
		assertEquals(0, list(main.featurePage).getCount());
		assertEquals(View.GONE, main.featurePage.getRootView().findViewById(R.id.layoutResourceWait).getVisibility());
		// the failed answer is not cached: showing the page again asks again, and error answers
		// give their connections back (the shared client has six), so other requests still go out
		View wait = main.featurePage.getRootView().findViewById(R.id.layoutResourceWait);
		// Each round switches to menu row 2 and back to row 3; round n expects asked + n requests
		// to /none in total and the wait layout hidden again.
		for (int n = 2; n <= 7; n++) {
			menu.performItemClick(menu.getChildAt(2), 2, 2);
			menu.performItemClick(menu.getChildAt(3), 3, 3);
			int expected = asked + n;
			Host.waitFor("answer " + n, () -> server.requestCount("/none") == expected && wait.getVisibility() == View.GONE);
		}
		String[] answer = new String[1];
		// A request to a different URL must still be answered after seven error answers.
		new RequestClient(result -> answer[0] = result, 0, "heatword_url").execute();
		Host.waitFor("an answer after the errors", () -> answer[0] != null);
	}

	@Test
	public void queryEncodingsAreWhatTheServerDecodes() throws Exception {
		Host.launchMain();
		StubServer server = Host.server();
		QueryParams params = new QueryParams();
		// Empty params give empty strings in both plain forms.
		assertEquals("", params.toString());
		assertEquals("", params.toPathSegments());
		params.put("key", "\u00fcber ~~~??>");
		assertEquals("key=\u00fcber ~~~??>", params.toString());
		assertEquals("v=2&data=a2V5PcO8YmVyIH5-fj8_Pg", params.toSecureQuery());
		// toSecureQuery and toPathQuery carry the same data value, once as query parameters and
		// once as path segments.
		assertEquals("/v/2/data/a2V5PcO8YmVyIH5-fj8_Pg", params.toPathQuery());
		params.put("pn", 2);
		// Path segments keep keys and values unescaped and alternate them in insertion order.
		assertEquals("/key/\u00fcber ~~~??>/pn/2", params.toPathSegments());
		String[] answer = new String[1];
		RequestClient search = new RequestClient(result -> answer[0] = result, 0, "search_url");
		search.params.put("key", "\u00fcber ~~~??>");
		search.execute();
		Host.waitFor("search answer", () -> answer[0] != null);
		assertEquals("{\"total\":0,\"data\":[]}", answer[0]);
		// The server logs the decoded key together with a ver parameter that the client adds.
		assertTrue(server.requestLog().stream().anyMatch(l -> l.startsWith("POST /search {key=\u00fcber ~~~??>, ver=10,")));
		QueryParams thumb = new QueryParams();
		thumb.put("pid", 1001);
		thumb.put("fid", 2);
		thumb.put("type", "thumb");
		thumb.put("size", 50);
		// A GET in path-query form on res_url, made with the app's shared HTTP client.
		HttpResponse response = HttpClientProvider.getClient().execute(new HttpGet(Settings.getSetting("res_url") + thumb.toPathQuery()));
		// The entity is consumed so the connection goes back to the shared client.
		EntityUtils.consume(response.getEntity());
		assertEquals(200, response.getStatusLine().getStatusCode());
		// The log shows the encoded data segment as "..." and then the parameters the server
		// decoded.
		assertTrue(server.requestLog().stream().anyMatch(l -> l.startsWith("GET /res/v/2/data/... {pid=1001, fid=2, type=thumb, size=50} -> 200 png 50x50")));
	}
}
