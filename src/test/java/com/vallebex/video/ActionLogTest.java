/*
 * Robolectric tests that drive the app through user actions, then read the action-log records that
 * Host.server() received for this install's cid. logged collects those lines in upload order, and
 * find returns the first line matching a regex. awaitLine polls through Host.waitFor and, on each
 * miss, calls tick to advance the main looper 30 seconds, so uploads scheduled on that looper get
 * to run. A logged line therefore appears only once looper time has passed.
 */
package com.vallebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.vallebex.video.download.TaskState;
import com.vallebex.video.download.VideoTask;
import com.vallebex.video.page.BasePage;
import com.vallebex.video.resource.VideoInfo;
import com.vallebex.video.support.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The action log: what the app logs reaches the server stand-in's "actionlog" records. */
@RunWith(RobolectricTestRunner.class)
public class ActionLogTest {

	/** The action-log lines the server stand-in received from this install, in order. */
	static List<String> logged() {
		List<String> lines = new ArrayList<String>();
		try {
			// Only records whose cid equals this install's cid setting are kept, in the order
			// records returns them.
			for (Map<String, String> r : Host.server().records("actionlog"))
				if (Settings.getSetting("cid").equals(r.get("cid"))) lines.add(r.get("log"));
		} catch (Exception e) {
			// Rethrown unchecked so logged can be used inside lambdas and streams without a throws
			// clause.
			throw new RuntimeException(e);
		}
		return lines;
	}

	private static String find(String regex) {
		// Gives the first match in upload order, or null; lines.indexOf(null) then yields -1 in
		// the order check.
		for (String l : logged()) if (l.matches(regex)) return l;
		return null;
	}

	/** Waits until a line matching the regex was uploaded (the uploader runs meanwhile) and returns it. */
	static String awaitLine(String regex) throws Exception {
		// Each miss advances the looper before the next poll, so the waiting itself lets queued
		// uploads go out.
		Host.waitFor(regex, () -> {
			if (find(regex) != null) return true;
			tick();
			return false;
		});
		return find(regex);
	}

	/** The uploader's interval passes. */
	static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
	}

	static void pressBack(MainActivity main) {
		// Only a key-down event is delivered, straight to onKeyDown.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static ListView openFirstRankRow(MainActivity main) throws Exception {
		ListView list = main.rankPage.getRootView().findViewById(R.id.lvResourceList);
		Host.waitFor("rank list", () -> list.getAdapter().getCount() > 0);
		// Clicks row 0 using a newly built row view as the clicked view.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return list;
	}

	@Test
	public void userActionsReachTheServersActionLog() throws Exception {
		MainActivity main = Host.launchMain();
		openFirstRankRow(main);
		View detail = BasePage.currentPage().getRootView();
		detail.findViewById(R.id.btnTask).performClick();
		detail.findViewById(R.id.btnVidaos).performClick();
		ListView rows = main.getDownloadPage().getRootView().findViewById(R.id.lvTasklist);
		VideoTask task = (VideoTask) rows.getAdapter().getItem(0);
		View button = rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnVideoDownload);
		button.performClick();
		// The test expects the first press of the row's button to leave the task in PAUSE; the
		// second press must carry it to DONE.
		assertEquals(TaskState.PAUSE, task.state);
		button.performClick();
		Host.waitFor("download done", () -> task.state == TaskState.DONE);
		main.getDownloadPage().getRootView().findViewById(R.id.btnDownloadDone).performClick();
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnVideoPlay).performClick();
		// The pipes are escaped so the ids match literally inside a regex: with pid 1001 and fid
		// 2, the fragment matches "|1001|2|".
		String id = "\\|" + task.video.pid + "\\|" + task.video.fid + "\\|";
		String[] events = { "item" + id, "video\\|9" + id, "video\\|128" + id, "video\\|127" + id, "video\\|7" + id, "video\\|6" + id,
				"message\\|no\\|", "launch\\|" };
		// Only the last video event is awaited here; the order of all events is checked at the
		// end.
		awaitLine(events[5] + ".*");

		main.getSlidingMenu().findViewById(R.id.btn_settings).performClick();
		BasePage.currentPage().getRootView().findViewById(R.id.btnUpdateNow).performClick();
		Host.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		Host.tap(update, DialogInterface.BUTTON_NEGATIVE);
		// Back is pressed up to four times, until a dialog other than the update dialog is the
		// latest one; that dialog's positive button must then finish the activity.
		for (int i = 0; i < 4 && ShadowAlertDialog.getLatestAlertDialog() == update; i++) pressBack(main);
		Host.tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		awaitLine("launch\\|.*");
		// The playback line must carry 240 and 200 with an empty field after them, between digit
		// fields.
		awaitLine("playback" + id + "\\d+\\|240\\|200\\|\\|\\d+");

		List<String> lines = logged();
		int at = -1;
		for (String e : events) {
			// Each event's first matching line must come after the previous event's line; a
			// missing event gives -1 and fails.
			int next = lines.indexOf(find(e + ".*"));
			assertTrue(e + " after the line before in " + lines, next > at);
			at = next;
		}
		for (String l : lines) {
			// Every line starts with a lowercase word and ends with a pipe followed by exactly 13
			// digits.
			assertTrue(l, l.matches("[a-z]+\\|(.*\\|)?\\d{13}"));
			// The action-log uploads themselves must never appear among the logged request lines.
			assertTrue("the uploads are not logged: " + l, !l.startsWith("request|actionlog_url"));
		}
	}

	@Test
	public void linesLoggedBeforeTheServiceConnectsAreUploadedOnceAndEmptyQueuesNotAtAll() throws Exception {
		Host.server();
		Host.freshProcess();
		Host.startService();
		Host.guidanceSeen();
		tick();
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView rank = first.rankPage.getRootView().findViewById(R.id.lvResourceList);
		Host.waitFor("rank list", () -> rank.getAdapter().getCount() > 0);
		// a later start: the rank list comes from the cache and a row is tapped before the service connects
		Host.freshProcess();
		Host.startService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		ListView list = main.rankPage.getRootView().findViewById(R.id.lvResourceList);
		// The tap comes straight after create, with no idling in between.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Host.idle();
		awaitLine("item\\|.*");
		// Exactly one item line means the queued line was sent once, not again after the
		// connection.
		assertEquals(1, logged().stream().filter(l -> l.startsWith("item|")).count());
		for (String r : Host.server().requestLog())
			assertTrue(r, !r.startsWith("POST /actionlog") || !r.endsWith("(0 log lines)"));
	}

	@Test
	public void requestsAndThumbnailLoadsReportUrlTimeAndCodeAlsoWhenTheyFail() throws Exception {
		// recommend_url and res_url point at port 1, where connecting is expected to fail, and
		// checkup_url at a path the test expects to answer 404.
		MainActivity main = Host.launchMain("recommend_url", "http://127.0.0.1:1/recommend",
				"checkup_url", "http://127.0.0.1:8765/none", "res_url", "http://127.0.0.1:1/res");
		VideoInfo item = (VideoInfo) openFirstRankRow(main).getAdapter().getItem(0);
		String networkError = main.getString(R.string.error_network);
		ListView menu = main.findViewById(R.id.lvSlideMenu);
		// Menu row 3 opens the Feature page, whose list request fails here.
		menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
		Host.waitFor("Feature page error", () -> networkError.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		main.getSlidingMenu().findViewById(R.id.btn_settings).performClick();
		BasePage.currentPage().getRootView().findViewById(R.id.btnUpdateNow).performClick();
		Host.waitFor("update check error", () -> networkError.equals(ShadowToast.getTextOfLatestToast()));
		awaitLine("request\\|heatres_url\\|\\d+\\|200\\|\\|\\d+");
		// A failed connection is logged with code 0 and error text containing "Connect".
		awaitLine("request\\|recommend_url\\|\\d+\\|0\\|.*Connect.*\\|\\d+");
		awaitLine("request\\|checkup_url\\|\\d+\\|404\\|\\|\\d+");
		// The failed thumbnail load is logged as a playback line with 240 and 7004, followed by
		// the connect error text.
		awaitLine("playback\\|" + item.getPid() + "\\|" + item.getFid() + "\\|\\d+\\|240\\|7004\\|.*Connect.*\\|\\d+");
	}
}
