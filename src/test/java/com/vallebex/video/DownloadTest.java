/*
 * Runs the app's download jobs end to end under Robolectric. Each test launches MainActivity
 * through Host, starts downloads from a video's detail page, and then checks four things: the
 * tasks held by the DownloadClient singleton, the rows of the My Videos list, the posted
 * notifications, and the ranged resource requests that StubServer logged. The server and an offset
 * into its request log are taken at the test's launch, so answers() sees only this test's
 * requests. holdParts() replaces ShadowLog's stream so that chosen part threads block on the
 * release latch, which lets a test look at a download midway. The @After hook counts the latch
 * down so no part thread stays blocked once a test ends.
 */
package com.vallebex.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallebex.video.download.DownloadClient;
import com.vallebex.video.download.DownloadPage;
import com.vallebex.video.download.TaskState;
import com.vallebex.video.download.VideoTask;
import com.vallebex.video.download.VideoTaskAdapter;
import com.vallebex.video.page.BasePage;
import com.vallebex.video.player.PlayerActivity;
import com.vallebex.video.search.SearchPage;
import com.vallebex.video.support.Settings;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The download jobs, each from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The server from Host, set by launch() and read by answers() and the ec count.
	 */
	private StubServer server;
	/**
	 * Size of the server's request log at launch; only entries from this index on are read, so
	 * earlier requests in the log are not counted.
	 */
	private int mark;
	/**
	 * Every line the app logs once holdParts() is installed; copy-on-write because part threads
	 * add lines while the test thread counts them in logged().
	 */
	private final List<String> partLog = new CopyOnWriteArrayList<>();
	/**
	 * One-shot gate for the part threads that holdParts() holds; once counted down, await returns
	 * at once, so every later matching part passes freely.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@After
	public void releaseParts() {
		// Frees any part thread still waiting, then drops the capturing stream so later log output
		// is no longer routed into partLog.
		release.countDown();
		ShadowLog.stream = null;
	}

	private MainActivity launch() throws Exception {
		// The server and mark are taken only while no server is held yet, so the offset is fixed
		// before this test's first request.
		if (server == null) mark = (server = Host.server()).requestLog().size();
		return Host.launchMain();
	}

	/** Part threads whose "openConnection:" log line names a matching part ("position[start-end]") wait for release. */
	private void holdParts(Predicate<String> part) {
		// The stream discards printed bytes; only println is overridden, so capturing and holding
		// depend on the app's log lines arriving through println.
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				partLog.add(line);
				// Blocking inside println holds the very thread that logged the open of that part,
				// so the part cannot fetch until release; other lines and unmatched parts go
				// straight on.
				if (line.contains("openConnection:") && part.test(line)) try {
					release.await();
				} catch (InterruptedException e) {
					// Interruption becomes an unchecked failure because println cannot declare
					// InterruptedException.
					throw new IllegalStateException(e);
				}
			}
		};
	}

	private long logged(String text) {
		// Counts captured lines containing the text, e.g. 2 for "openConnection:" once both parts
		// of a video have opened.
		return partLog.stream().filter(l -> l.contains(text)).count();
	}

	/** What the server answered to this test's resource requests for the video, sorted. */
	private List<String> answers(int pid, int fid) {
		List<String> out = new ArrayList<>();
		// Keeps only this test's resource requests for the given pid and fid, and takes the text
		// after "-> " as the answer, e.g. "206 range 0-48250/96500".
		for (String l : server.requestLog().subList(mark, server.requestLog().size()))
			if (l.contains("{pid=" + pid + ", fid=" + fid + ",") && l.contains("type=resource")) out.add(l.substring(l.indexOf("-> ") + 3));
		// Sorted because the two parts run on separate threads and may be answered in either
		// order.
		Collections.sort(out);
		return out;
	}

	/** Taps Download on the video's detail page; gives the new task. */
	static VideoTask download(MainActivity main, String title) throws Exception {
		// Takes the last pending task, which relies on the click appending its new task to
		// pendingTasks.
		Host.openDetail(main, title).performClick();
		List<?> pending = DownloadClient.getInstance().pendingTasks;
		return (VideoTask) pending.get(pending.size() - 1);
	}

	/** Opens My Videos from the slide menu; gives its list. */
	static ListView myVideos(MainActivity main) {
		ListView menu = main.findViewById(R.id.lvSlideMenu);
		// Item 0 of the slide menu is clicked; the assertion fails at once if it did not lead to
		// DownloadPage.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		assertTrue(BasePage.currentPage() instanceof DownloadPage);
		return BasePage.currentPage().getRootView().findViewById(R.id.lvTasklist);
	}

	/** The list's row of the task, laid out as on a screen. */
	static View row(ListView list, VideoTask task) {
		// A ListView creates rows only once measured and laid out, so it gets a fixed 480x800 size
		// before the row is searched by the task's taskId as view id.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.findViewById(task.taskId);
		assertNotNull("no row for task " + task.taskId, row);
		return row;
	}

	static void tap(int id) {
		BasePage.currentPage().getRootView().findViewById(id).performClick();
	}

	static Notification notification(int id) {
		// What the app posted to the shadow NotificationManager under that id; null when nothing
		// is posted there.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static Intent target(Notification n) {
		// The Intent saved in the notification's PendingIntent, that is, where tapping it leads.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void downloadTakesAFreeNameFetchesBothPartsAndMovesToDone() throws Exception {
		MainActivity main = launch();
		// A file already under the plain name makes the task take Cat_Nap_Compilation(1).mp4, and
		// the one byte written here must remain (length 1 below).
		File taken = new File(Settings.getSetting("gPathDonload") + "video/Cat_Nap_Compilation.mp4");
		Files.write(taken.toPath(), new byte[] { 1 });
		Button button = Host.openDetail(main, "Cat Nap Compilation");
		assertEquals("Download", button.getText().toString());
		VideoTask task = download(main, "Cat Nap Compilation");
		assertEquals("Video is downloading now.", ShadowToast.getTextOfLatestToast());
		assertEquals("Downloading", button.getText().toString());
		assertEquals(new File(taken.getParent(), "Cat_Nap_Compilation(1).mp4").getPath(), task.filePath);
		ListView list = myVideos(main);
		assertEquals("Cat Nap Compilation", Host.text(row(list, task), R.id.tvVideoTitle));
		Host.waitFor("the download", () -> DownloadClient.getInstance().doneTasks.contains(task));
		assertArrayEquals(StubServer.videoBytes(1001, 2), Files.readAllBytes(Paths.get(task.filePath)));
		assertEquals(1, taken.length());
		// The 96500-byte video is split at 48250: one request answered 0-48250 and one
		// 48250-96499.
		assertEquals(List.of("206 range 0-48250/96500", "206 range 48250-96499/96500"), answers(1001, 2));
		// The downloading tab is empty once the task is done; the done tab then shows its row.
		assertEquals(0, list.getAdapter().getCount());
		tap(R.id.btnDownloadDone);
		assertEquals("Cat Nap Compilation", Host.text(row(list, task), R.id.tvVideoTitle));
		assertEquals("Play", Host.openDetail(main, "Cat Nap Compilation").getText().toString());
	}

	@Test
	public void progressShowsInRowsAndNotifications() throws Exception {
		MainActivity main = launch();
		// Holds every part, so both connections stay open with nothing fetched while the zero
		// progress is read.
		holdParts(part -> true);
		VideoTask task = download(main, "Street Food Travel Night");
		ListView list = myVideos(main);
		Host.waitFor("both parts to connect", () -> logged("openConnection:") == 2);
		assertEquals("0%", Host.text(row(list, task), R.id.tvVideoDownloadSize));
		// Progress notification id 0; its RemoteViews are inflated against the activity to read
		// the texts.
		Notification progress = notification(0);
		View shown = progress.contentView.apply(main, null);
		// A total of 152000 bytes gives 152000 / 1024 = 148.4375, shown as 148.44 K.
		assertEquals("0.00 B/148.44 K", Host.text(shown, R.id.notifyProgressTxt));
		assertEquals("0 B/s", Host.text(shown, R.id.notifyProgressSpeed));
		assertEquals("vidaos.Tasks", target(progress).getStringExtra("fource"));
		release.countDown();
		Host.waitFor("the download", () -> task.state == TaskState.DONE);
		// When done, notification 0 is gone and the done notice sits under R.string.app_name as
		// id, its target carrying "paly." plus the taskId.
		assertNull(notification(0));
		Notification done = notification(R.string.app_name);
		assertEquals("Download done!", done.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Street_Food_Travel_Night.mp4", done.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("paly." + task.taskId, target(done).getStringExtra("fource"));
		tap(R.id.btnDownloadDone);
		View row = row(list, task);
		assertEquals("148.44 K", Host.text(row, R.id.tvVideoDownloadSize));
		// the row by state: speed while downloading, percent while paused, the failure line
		task.state = TaskState.DOWNLOADING;
		task.speed = 2048;
		// 2048 bytes/s reads 2.00 K/s, and 38000 of 152000 bytes reads 25%.
		task.downloadedBytes = 38000;
		// updateItemView redraws one row from the task alone, so the fields set by hand decide the
		// row without the download client.
		VideoTaskAdapter.updateItemView(task, row);
		assertEquals("2.00 K/s", Host.text(row, R.id.tvVideoDownloadSize));
		task.state = TaskState.PAUSE;
		VideoTaskAdapter.updateItemView(task, row);
		assertEquals("25%", Host.text(row, R.id.tvVideoDownloadSize));
		assertEquals(View.GONE, row.findViewById(R.id.tvVideoErrorMsg).getVisibility());
		task.state = TaskState.FAILURE;
		VideoTaskAdapter.updateItemView(task, row);
		assertEquals("Failed", Host.text(row, R.id.tvVideoDownloadSize));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvVideoErrorMsg).getVisibility());
	}

	/** Downloads the video until its first part is done, then pauses it from its row. */
	private VideoTask pauseAfterFirstPart(MainActivity main, String title) throws Exception {
		// Holds every part but the one starting at 0, so the first part can finish while the
		// second stays blocked at its open.
		holdParts(part -> !part.contains("[0-"));
		VideoTask task = download(main, title);
		ListView list = myVideos(main);
		// Both parts must have opened and exactly one finished, so the pause reaches the second
		// part before it fetches.
		Host.waitFor("the first part", () -> logged("part.done:") == 1 && logged("openConnection:") == 2);
		row(list, task).findViewById(R.id.btnVideoDownload).performClick();
		assertEquals(TaskState.PAUSE, task.state);
		// Releasing only after the pause lets the second part stop; its part.done line then makes
		// the count 2.
		release.countDown();
		Host.waitFor("the second part to stop", () -> logged("part.done:") == 2);
		return task;
	}

	/** The file is the server's video; its first part was fetched once, its second twice (stopped, then resumed). */
	private void assertResumedFromSecondPart(VideoTask task, int pid, int fid) throws Exception {
		assertArrayEquals(StubServer.videoBytes(pid, fid), Files.readAllBytes(Paths.get(task.filePath)));
		// For a size of 96500, half is 48250: the first part answers 0-48250 once and the second
		// 48250-96499 twice.
		long size = StubServer.videoSize(pid, fid), half = size / 2;
		String second = "206 range " + half + "-" + (size - 1) + "/" + size;
		assertEquals(List.of("206 range 0-" + half + "/" + size, second, second), answers(pid, fid));
	}

	@Test
	public void pauseKeepsPartsAndResumeGoesOnFromThem() throws Exception {
		MainActivity main = launch();
		VideoTask task = pauseAfterFirstPart(main, "Mountain Travel Guide");
		Button button = Host.openDetail(main, "Mountain Travel Guide");
		// After the pause the detail button offers Download again, and tapping it brings this same
		// task to DONE.
		assertEquals("Download", button.getText().toString());
		button.performClick();
		assertEquals("Downloading", button.getText().toString());
		Host.waitFor("the download", () -> task.state == TaskState.DONE);
		assertResumedFromSecondPart(task, 1002, 1);
	}

	@Test
	public void serverErrorsFailTheTaskAfterTheRetries() throws Exception {
		MainActivity main = launch();
		VideoTask task = download(main, "Broken Stream");
		ListView list = myVideos(main);
		// Each of this video's resource requests is answered 500.
		Host.waitFor("the first retries", () -> answers(1008, 1).size() >= 4);
		Host.waitFor("the failure", () -> task.state == TaskState.FAILURE);
		// Eight 500 answers in all and six requests carrying ec=-9004 come before the task is in
		// FAILURE.
		assertEquals(Collections.nCopies(8, "500"), answers(1008, 1));
		assertEquals(6, server.requestLog().subList(mark, server.requestLog().size()).stream().filter(l -> l.contains("ec=-9004")).count());
		View row = row(list, task);
		assertEquals("Failed", Host.text(row, R.id.tvVideoDownloadSize));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvVideoErrorMsg).getVisibility());
		Notification failed = notification(R.string.app_name);
		assertEquals("Download failure!", failed.extras.getString(Notification.EXTRA_TITLE));
		// The failure notification leads to the task list, not to the player.
		assertEquals("vidaos.Tasks", target(failed).getStringExtra("fource"));
	}

	@Test
	public void deleteRemovesCheckedTasksAndFiles() throws Exception {
		MainActivity main = launch();
		VideoTask kept = download(main, "Kitten Cat Playtime");
		VideoTask gone = download(main, "Guitar Basics Lesson");
		Host.waitFor("the downloads", () -> DownloadClient.getInstance().doneTasks.size() == 2);
		main = Host.launchMain(); // a later run, where no download has started yet
		ListView list = myVideos(main);
		// On the done tab, the operation button puts a check box on each row.
		tap(R.id.btnDownloadDone);
		tap(R.id.btnOperation);
		View check = row(list, gone).findViewById(R.id.btnVideoCheck);
		assertEquals(View.VISIBLE, check.getVisibility());
		// Only the checked task is deleted; the delete runs behind a ProgressDialog that closes
		// when it ends.
		check.performClick();
		tap(R.id.btnDelete);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		Host.waitFor("the delete", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(kept.taskId, ((VideoTask) list.getAdapter().getItem(0)).taskId);
		assertFalse(new File(gone.filePath).exists());
		assertTrue(new File(kept.filePath).exists());
		// After the delete, edit mode is left and the check boxes hidden; Back leaves edit mode
		// again without opening the slide menu.
		assertEquals(View.GONE, row(list, kept).findViewById(R.id.btnVideoCheck).getVisibility());
		tap(R.id.btnOperation);
		assertEquals(View.VISIBLE, row(list, kept).findViewById(R.id.btnVideoCheck).getVisibility());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, row(list, kept).findViewById(R.id.btnVideoCheck).getVisibility());
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void restartBringsBackDoneAndPausedTasksWithTheirParts() throws Exception {
		MainActivity main = launch();
		VideoTask done = download(main, "Coastal Travel by Train");
		Host.waitFor("the download", () -> done.state == TaskState.DONE);
		VideoTask paused = pauseAfterFirstPart(main, "Budget Travel Tips");

		// The second launch must rebuild both lists from the first run: the done task, and the
		// paused task with its first part kept.
		main = Host.launchMain();
		DownloadClient client = DownloadClient.getInstance();
		assertEquals(done.filePath, ((VideoTask) client.doneTasks.get(0)).filePath);
		VideoTask back = (VideoTask) client.pendingTasks.get(0);
		assertEquals(paused.taskId, back.taskId);
		assertEquals(TaskState.PAUSE, back.state);
		ListView list = myVideos(main);
		// The paused task shows 50%, its first of two halves.
		assertEquals("50%", Host.text(row(list, back), R.id.tvVideoDownloadSize));
		// After the two restored tasks, the new task's id goes on at 3.
		assertEquals(3, download(main, "Cat Travel Diary").taskId);
		// The row's download button resumes the paused task from its second part while the new one
		// downloads too.
		row(list, back).findViewById(R.id.btnVideoDownload).performClick();
		Host.waitFor("the downloads", () -> client.doneTasks.size() == 3);
		assertResumedFromSecondPart(back, 1005, 1);
	}

	@Test
	public void myVideosHasTabsEmptyTextsAndOpensNotificationTargets() throws Exception {
		MainActivity main = launch();
		myVideos(main);
		// The empty text follows the tab: the downloading text first, then the downloaded text.
		TextView empty = BasePage.currentPage().getRootView().findViewById(R.id.EmptyVideostextGuidance);
		assertTrue(empty.isShown());
		assertEquals(main.getString(R.string.empty_downloading_video), empty.getText().toString());
		tap(R.id.btnDownloadDone);
		assertEquals(main.getString(R.string.empty_downloaded_video), empty.getText().toString());
		// The page's own menu button opens the slide menu; its search button leads to SearchPage.
		tap(R.id.btnTaskListSlideMenu);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.getSlidingMenu().showContent();
		tap(R.id.btnHeatSearch);
		assertTrue(BasePage.currentPage() instanceof SearchPage);

		VideoTask task = download(main, "Kitten Cat Playtime");
		Host.waitFor("the download", () -> task.state == TaskState.DONE);
		DownloadClient client = DownloadClient.getInstance();
		// onNewIntent routes by the "fource" extra: "vidaos.Tasks" opens the task list with
		// showDone false, "vidaos.Done" sets it true.
		main.onNewIntent(new Intent().putExtra("fource", "vidaos.Tasks"));
		assertTrue(BasePage.currentPage() instanceof DownloadPage && !client.showDone);
		main.onNewIntent(new Intent().putExtra("fource", "vidaos.Done"));
		assertTrue(client.showDone);
		main.onNewIntent(new Intent().putExtra("fource", "vidaos.Tasks"));
		// The done notification's target sets the done tab and starts PlayerActivity with the file
		// path as "url".
		main.onNewIntent(target(notification(R.string.app_name)));
		assertTrue(client.showDone);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(task.filePath, play.getStringExtra("url"));
	}
}
