/*
 * Covers the three ways a start can go. A first launch goes through the guidance screens into the
 * Rank page. A later launch goes straight to the main screen and its slide menu. Back on the root
 * page opens the menu and then asks to exit. Host's launch helpers set up each case, and
 * followStartedActivity builds whatever activity the app started.
 */
package com.vallebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import com.vallebex.video.browse.RankPage;
import com.vallebex.video.page.BasePage;
import com.vallebex.video.thirdlib.viewflow.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsGuidanceAndSwipingPastItOpensRankPage() throws Exception {
		MainActivity first = Host.launchFirst();
		// With no guidance flag set, MainActivity starts the guidance and finishes itself.
		assertTrue(first.isFinishing());
		BeginnerGuidanceActivity guidance = Host.followStartedActivity(BeginnerGuidanceActivity.class);
		ViewFlow flow = guidance.findViewById(R.id.viewflow);
		// Each swipe runs from 80% to 10% of the flow's laid-out width.
		int width = flow.getWidth();
		// The check before each swipe shows the guidance was still open. Only the sixth swipe may
		// close it.
		for (int page = 1; page <= 6; page++) {
			assertFalse("closed before page " + page, guidance.isFinishing());
			Host.swipe(flow, width * 0.8f, width * 0.1f);
		}
		assertTrue(guidance.isFinishing());
		// Closing the guidance starts MainActivity again, this time on the Rank page as root.
		MainActivity main = Host.followStartedActivity(MainActivity.class);
		assertTrue(BasePage.currentPage() instanceof RankPage);
		assertTrue(BasePage.currentPage().isRoot());
		assertFalse(main.isFinishing());
	}

	@Test
	public void laterLaunchOpensMainScreenWithItsMenu() throws Exception {
		MainActivity main = Host.launchMain();
		assertTrue(BasePage.currentPage() instanceof RankPage);
		ListView menu = main.findViewById(R.id.lvSlideMenu);
		// The order the slide menu's adapter must hold.
		String[] items = { "My Videos", "Search", "Rank", "Feature", "Share" };
		assertEquals(items.length, menu.getAdapter().getCount());
		// visibleTexts skips views that are not VISIBLE, so the menu must be showing for its items
		// to be read.
		main.getSlidingMenu().showMenu();
		String screen = Host.visibleTexts(main.getWindow().getDecorView());
		// Requiring the trailing newline ties each match to the end of a view's text.
		for (String item : items) assertTrue(item + " in\n" + screen, screen.contains(item + "\n"));
		// Feedback and Settings are in the menu's view but not among the adapter's items.
		assertTrue(screen.contains("Feedback\n") && screen.contains("Settings\n"));
	}

	@Test
	public void backOnRootOpensMenuThenAsksToExit() throws Exception {
		MainActivity main = Host.launchMain();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// The first back press on the root page only opens the menu, and no dialog exists yet.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// A second back press while the menu shows brings up the exit dialog.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
