package com.vallebex.video.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.vallebex.video.Host;
import com.vallebex.video.MainActivity;
import com.vallebex.video.R;
import com.vallebex.video.download.DownloadClient;
import com.vallebex.video.download.TaskState;
import com.vallebex.video.download.VideoTask;
import com.vallebex.video.page.BasePage;
import com.vallebex.video.support.Settings;
import com.vallebex.video.support.Utils;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Playback, streaming while downloading, gestures, share and complaint, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/** Catalogue video pid 1004 fid 1: 64000 bytes from PawTube, playable while downloading. */
	private static final String KITTEN = "Kitten Cat Playtime";
	/**
	 * Set by downloaded() or launchMain; openDoneTab and the share test read it.
	 */
	private MainActivity main;

	@Test
	public void finishedVideoPlaysWithItsControls() throws Exception {
		VideoTask task = downloaded();
		Button play = Host.openDetail(main, KITTEN);
		// A finished task's action button reads Play.
		assertEquals("Play", play.getText().toString());
		play.performClick();
		// The source must be the file's absolute path, the same string the media info is
		// registered under.
		PlayerActivity player = player(PlayerActivity.class, new File(task.filePath).getAbsolutePath());
		PlayerManager playback = PlayerManager.getInstance();
		assertTrue(playback.isPlaying());
		// A tap with no movement shows the controls, so their texts become visible.
		drag(player, 200, 160, 200, 160);
		View screen = player.getWindow().getDecorView();
		String texts = Host.visibleTexts(screen);
		// 120000 ms of media shows as a total of 02:00.
		assertTrue(texts, texts.contains(KITTEN + "\nPawTube\n") && texts.contains("00:00\n02:00\n"));

		screen.findViewById(R.id.pause).performClick();
		assertFalse(playback.isPlaying());
		int start = playback.getPosition();
		// Each button's effect is posted, so an idle follows each click.
		screen.findViewById(R.id.ffwd).performClick();
		Host.idle();
		screen.findViewById(R.id.rew).performClick();
		Host.idle();
		// Together the two buttons move the position 10000 ms past start, which shows as 00:10.
		assertEquals(start + 10000, playback.getPosition());
		assertEquals("00:10", ((TextView) screen.findViewById(R.id.time_current)).getText().toString());
		// 83 equals 10000 * 1000 / 120000 = 83.3, truncated.
		assertEquals(83, ((SeekBar) screen.findViewById(R.id.mediacontroller_progress)).getProgress());
		// The same pause button toggles playback back on.
		screen.findViewById(R.id.pause).performClick();
		assertTrue(playback.isPlaying());

		screen.findViewById(R.id.lock).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.top).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.unlock).getVisibility());
		screen.findViewById(R.id.unlock).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom).getVisibility());

		// a 640x360 video on a 470x320 screen: fill the width, the height, then both
		View surface = screen.findViewById(R.id.videoSurface);
		// For 640x360, 640 * 320 / 360 = 568.9 gives 568 at full height, and 360 * 470 / 640 =
		// 264.4 gives 264 at full width. Each fullsc click moves to the next size.
		for (int[] size : new int[][] { { 568, 320 }, { 470, 320 }, { 470, 264 } }) {
			screen.findViewById(R.id.fullsc).performClick();
			assertArrayEquals(size, new int[] { surface.getLayoutParams().width, surface.getLayoutParams().height });
		}

		ListView done = openDoneTab();
		done.performItemClick(done.getAdapter().getView(0, null, done), 0, 0);
		// The intent is read without following it. It must name PlayerActivity with the file's
		// absolute path in "url".
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(new File(task.filePath).getAbsolutePath(), intent.getStringExtra("url"));

		assertTrue(new File(task.filePath).delete());
		// With the file deleted, the same tap only shows the unsupported-type toast.
		done.performItemClick(done.getAdapter().getView(0, null, done), 0, 0);
		assertEquals(main.getString(R.string.info_unsupport_type), ShadowToast.getTextOfLatestToast());
		// The queue was emptied by the read above, so null here means the second tap started
		// nothing.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void downloadingTaskStreamsWhatIsOnDisk() throws Exception {
		// a network that passes the first half of the download slowly and holds the second half
		CountDownLatch release = new CountDownLatch(1);
		// The expected bytes of pid 1004 fid 1, served here in place of the stub.
		byte[] video = StubServer.videoBytes(1004, 1);
		// Port 0 lets the system pick a free port, which is read back for res_url.
		HttpServer network = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		network.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			try (OutputStream out = ex.getResponseBody()) {
				if (range == null || !range.startsWith("bytes=0-")) { // no thumbnails; the second half waits
					// Range requests that do not start at 0 block until release and then get 503.
					// Plain requests, such as thumbnails, get 200 with no body.
					if (range != null) release.await();
					ex.sendResponseHeaders(range == null ? 200 : 503, -1);
					return;
				}
				// "bytes=0-" is 8 characters long, so a header of bytes=0-31999 yields end 31999.
				int end = Integer.parseInt(range.substring(8));
				ex.getResponseHeaders().set("Content-Range", "bytes 0-" + end + "/" + video.length);
				// The reply has status 206 and length end + 1.
				ex.sendResponseHeaders(206, end + 1);
				// The bytes go out in 4000-byte chunks with 100 ms pauses, so the file grows
				// slowly. A 32000-byte half takes 8 chunks.
				for (int i = 0; i <= end; i += 4000) {
					out.write(video, i, Math.min(4000, end + 1 - i));
					out.flush();
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		// Each exchange gets its own daemon thread. A handler blocked on the latch then holds up
		// no other request and does not keep the JVM running.
		network.setExecutor(exchange -> {
			Thread thread = new Thread(exchange);
			thread.setDaemon(true);
			thread.start();
		});
		network.start();
		// The res_url setting points the app at this server.
		main = Host.launchMain("res_url", "http://127.0.0.1:" + network.getAddress().getPort() + "/res");
		Host.openDetail(main, KITTEN).performClick();
		// The tap queued the download as the client's first pending task.
		VideoTask task = (VideoTask) DownloadClient.getInstance().pendingTasks.get(0);
		try {
			// The test waits until part of the file is on disk before it opens the player.
			Host.waitFor("bytes on disk", () -> task.state == TaskState.DOWNLOADING && task.startOffset > 0);
			main.getDownloadPage().showAsRoot();
			ListView list = main.getDownloadPage().getRootView().findViewById(R.id.lvTasklist);
			// Tapping the row of a task still downloading starts PlayerActivity2 on the local
			// stream address.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			String path = new File(task.filePath).getAbsolutePath();
			PlayerActivity2 player = player(PlayerActivity2.class, "http://127.0.0.1:9003" + path);
			assertTrue(PlayerManager.getInstance().isPlaying());
			assertEquals(View.INVISIBLE, controller(player).findViewById(R.id.ffwd).getVisibility()); // no seeking

			// Without a Range header the reply is 200 and holds exactly bytes 0 to startOffset -
			// 1.
			HttpURLConnection get = stream(path, null);
			assertEquals(200, get.getResponseCode());
			assertArrayEquals(Arrays.copyOf(video, (int) task.startOffset), get.getInputStream().readAllBytes());
			assertEquals(200, stream(path, "bytes=0-").getResponseCode());
			get = stream(path, "bytes=1000-");
			assertEquals(206, get.getResponseCode());
			// The total is "*" because the final length is unknown while downloading.
			assertEquals("bytes 1000-" + (task.startOffset - 1) + "/*", get.getHeaderField("Content-Range"));
			assertArrayEquals(Arrays.copyOfRange(video, 1000, (int) task.startOffset), get.getInputStream().readAllBytes());
			// A file in the same folder that is not the task's file is refused with 403.
			assertEquals(403, stream(new File(path).getParent() + "/other.mp4", null).getResponseCode());
			// paused, a start beyond the bytes on disk gets them all from 0
			DownloadClient.getInstance().pauseTask(task);
			get = stream(path, "bytes=" + (task.startOffset + 1000) + "-");
			assertEquals(200, get.getResponseCode());
			assertArrayEquals(Arrays.copyOf(video, (int) task.startOffset), get.getInputStream().readAllBytes());
		} finally {
			// The finally block pauses the task, frees the handlers blocked on the latch and stops
			// the server, even when an assertion fails.
			DownloadClient.getInstance().pauseTask(task);
			release.countDown();
			network.stop(0);
		}
	}

	@Test
	public void gesturesSetBrightnessVolumePositionAndController() throws Exception {
		VideoTask task = downloaded();
		Host.openDetail(main, KITTEN).performClick();
		PlayerActivity player = player(PlayerActivity.class, new File(task.filePath).getAbsolutePath());
		TextView notify = player.findViewById(R.id.notify);
		drag(player, 100, 40, 100, 280); // left side, down 240 px: 180 px count after the 60 px start
		// 0.4375 shows as 43% because the percentage is truncated.
		assertEquals(0.4375f, player.getWindow().getAttributes().screenBrightness, 0.0001f);
		assertEquals("Brightness:43%", notify.getText().toString());

		AudioManager audio = (AudioManager) player.getSystemService(Activity.AUDIO_SERVICE);
		int level = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		drag(player, 400, 280, 400, 160); // right side, up 120 px: 60 px count
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The expected level adds 60 px over the 320 px screen height to the starting fraction.
		float volume = level / (float) max + 60 / 320f;
		// The stream's level is the fraction times max, truncated. The percentage shown is
		// truncated the same way.
		assertEquals((int) (volume * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Voice:" + (int) (volume * 100) + "%", notify.getText().toString());

		int position = PlayerManager.getInstance().getPosition();
		drag(player, 100, 160, 260, 160); // right by 160 px: 80 px count, 0.85 x 80/320 of 120 s
		Host.idle();
		assertEquals(position + 25500, PlayerManager.getInstance().getPosition(), 200); // the clock runs on
		// The notice is hidden once the position drag ends.
		assertEquals(View.INVISIBLE, notify.getVisibility());

		PlayerControllerView controller = controller(player);
		assertFalse(controller.isShowing());
		// Each tap toggles the controller, shown and then hidden.
		drag(player, 200, 160, 200, 160);
		assertTrue(controller.isShowing());
		drag(player, 200, 160, 200, 160);
		assertFalse(controller.isShowing());
	}

	@Test
	public void shareSendsTheVideoLinkFromPlayerAndTheAppLinkFromMenu() throws Exception {
		VideoTask task = downloaded();
		// Two targets answer the plain-text send intent. shareOnlyTarget expects Bluetooth to be
		// left out.
		for (String pkg : new String[] { "com.example.mail", "com.android.bluetooth" }) {
			ResolveInfo target = new ResolveInfo();
			target.activityInfo = new ActivityInfo();
			target.activityInfo.packageName = pkg;
			target.activityInfo.name = pkg + ".Send";
			target.nonLocalizedLabel = pkg.equals("com.example.mail") ? "Mail" : "Bluetooth";
			shadowOf(main.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), target);
		}
		main.getSlidingMenu().showMenu();
		ListView menu = main.findViewById(R.id.lvSlideMenu);
		// Menu position 4 is Share.
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
		assertEquals(Settings.getSetting("share_url"), shareOnlyTarget());

		Host.openDetail(main, KITTEN).performClick();
		PlayerActivity player = player(PlayerActivity.class, new File(task.filePath).getAbsolutePath());
		drag(player, 200, 160, 200, 160);
		player.findViewById(R.id.btnShare).performClick();
		// From the player, the text is the title, a space and a share link built from pid 1004,
		// fid 1 and the cid setting.
		assertEquals(KITTEN + " http://127.0.0.1:8765/share/p/1004/f/1/c/" + Settings.getSetting("cid"), shareOnlyTarget());
	}

	@Test
	public void complaintIsCheckedThenPosted() throws Exception {
		VideoTask task = downloaded();
		Host.openDetail(main, KITTEN).performClick();
		PlayerActivity player = player(PlayerActivity.class, new File(task.filePath).getAbsolutePath());
		drag(player, 200, 160, 200, 160);
		player.findViewById(R.id.btnFeedBack).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View form = popup.getContentView();
		View submit = form.findViewById(R.id.submit);
		EditText email = form.findViewById(R.id.et_feedback_email);
		// The checks run in this order: a problem must be chosen, an email must be given, and the
		// email must be well formed. While any check fails the popup stays open.
		submit.performClick();
		assertEquals("Sorry, please choose the problem you meet.", ShadowToast.getTextOfLatestToast());
		((RadioGroup) form.findViewById(R.id.radioGroup)).check(R.id.radio2);
		submit.performClick();
		assertEquals("Email should not be empty", ShadowToast.getTextOfLatestToast());
		// An address without a domain suffix is rejected.
		email.setText("me@example");
		submit.performClick();
		assertEquals("Format of email is incorrect.", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());

		email.setText("me@example.com");
		submit.performClick();
		// A valid submit closes the popup at once. The thanks toast arrives later from the
		// server's answer, so waitFor polls for it.
		assertFalse(popup.isShowing());
		String thanks = "We have received your complaint. Thank you!";
		Host.waitFor("the complaint's answer", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
		// The last "complain" record the stub kept holds the posted fields.
		List<Map<String, String>> complaints = Host.server().records("complain");
		Map<String, String> complaint = complaints.get(complaints.size() - 1);
		assertEquals("1004 1 1 me@example.com 2", String.join(" ", complaint.get("pid"), complaint.get("fid"),
				complaint.get("m"), complaint.get("email"), complaint.get("pt")));
	}

	@Test
	public void playerManagerActsOnlyInItsStates() throws Exception {
		Host.freshProcess();
		// The media info gives a 60000 ms duration to "/v.mp4".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/v.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		PlayerManager playback = PlayerManager.getInstance();
		assertTrue(playback.setDataSource("/v.mp4"));
		// Before preparation, play and seek leave the state number at 2, and the duration reads 0.
		playback.play();
		playback.seekTo(5000);
		assertEquals(2, playback.getState());
		assertEquals(0, playback.getDuration());
		// The underlying player is prepared and the state is set to 4 by hand, after which the
		// duration is read from it.
		playback.getPlayer().prepare();
		playback.setState(4);
		assertEquals(60000, playback.getDuration());
		playback.pause(); // not playing yet: only remembered
		assertTrue(playback.isPaused());
		// Playing clears the remembered pause and moves the state to 5.
		playback.play();
		assertEquals(5, playback.getState());
		assertFalse(playback.isPaused());
		// Once playing, a seek takes effect after the looper runs.
		playback.seekTo(5000);
		Host.idle();
		assertEquals(5000, playback.getPosition());
		playback.pause();
		assertEquals(6, playback.getState());
		assertFalse(playback.isPlaying());
		// After stop the duration reads 0 again.
		playback.stop();
		assertEquals(8, playback.getState());
		assertEquals(0, playback.getDuration());
		// After release, hasPlayer is false, yet getPlayer still returns an object.
		playback.release();
		assertFalse(playback.hasPlayer());
		assertEquals(9, playback.getState());
		assertTrue(playback.getPlayer() != null);
	}

	@Test
	public void gestureHandlerTellsClickFromDrags() throws Exception {
		Host.freshProcess();
		// The handler reads the screen width and height from these settings.
		Settings.setSetting("w", 320);
		Settings.setSetting("h", 470);
		assertEquals(GestureState.Click, gesture(100, 100, 159, 100).state); // under 60 px
		// A move of 60 px across and 30 px down reads as LeftRight.
		assertEquals(GestureState.LeftRight, gesture(100, 100, 160, 130).state);
		// A move of 30 px across and 70 px down is UpDown. x 300 is right of 235, so it is not the
		// left side.
		TouchGestureHandler drag = gesture(300, 100, 330, 170, 330, 180);
		assertEquals(GestureState.UpDown, drag.state);
		assertFalse(drag.isLeftSide); // right of 470 / 2
		assertTrue(gesture(200, 100, 200, 170, 200, 180).isLeftSide);
		assertEquals(GestureState.UpDown, gesture(100, 100, 160, 160).state); // equal moves

		// moves count once past w/50 (6.4 px) across, w/30 (10.7 px) up or down
		assertEquals(0f, gesture(100, 100, 160, 100, 166, 100).getOffsetRatio(), 0f);
		assertEquals(-7 / 320f, gesture(100, 100, 160, 100, 166, 100, 167, 100).getOffsetRatio(), 0f);
		assertEquals(0f, gesture(100, 100, 100, 40, 100, 30).getOffsetRatio(), 0f);
		assertEquals(11 / 320f, gesture(100, 100, 100, 40, 100, 29).getOffsetRatio(), 0f);
	}

	@Test
	public void durationsSizesAndSpeedsRead() {
		// Milliseconds are truncated. 125000 is 2 min 5 s, and 3723000 gains an unpadded hour
		// field.
		assertEquals("00:00", Utils.formatDuration(999));
		assertEquals("02:05", Utils.formatDuration(125000));
		assertEquals("1:02:03", Utils.formatDuration(3723000));
		assertEquals("0.00 B", Utils.formatSize(0));
		assertEquals("512.00 B", Utils.formatSize(512));
		// 64000 / 1024 = 62.5. 3 << 19 = 1572864 is 1.5 * 1048576, and 2L << 30 is 2 * 1073741824.
		assertEquals("62.50 K", Utils.formatSize(64000));
		assertEquals("1.50 M", Utils.formatSize(3 << 19));
		assertEquals("2.00 G", Utils.formatSize(2L << 30));
		// Below 1024 a speed prints as a whole number of B/s. From 2048 on it uses two decimals
		// and the K or M unit.
		assertEquals("0 B/s", Utils.formatSpeed(0));
		assertEquals("999 B/s", Utils.formatSpeed(999));
		assertEquals("2.00 K/s", Utils.formatSpeed(2048));
		assertEquals("3.00 M/s", Utils.formatSpeed(3 << 20));
	}

	/** The app's start, the Kitten video's detail page, its download until it is done. */
	private VideoTask downloaded() throws Exception {
		main = Host.launchMain();
		// Tapping KITTEN's button starts its download.
		Host.openDetail(main, KITTEN).performClick();
		Host.waitFor("the download", () -> DownloadClient.getInstance().doneTasks.size() == 1);
		// Backs out of the detail page once the single download is done.
		BasePage.currentPage().onBackPressed();
		return (VideoTask) DownloadClient.getInstance().doneTasks.get(0);
	}

	private ListView openDoneTab() {
		main.getDownloadPage().showAsRoot();
		View page = main.getDownloadPage().getRootView();
		// After the download page is shown as root, its Done tab button switches the list to
		// finished tasks.
		page.findViewById(R.id.btnDownloadDone).performClick();
		return page.findViewById(R.id.lvTasklist);
	}

	/**
	 * Starts the player the app asked for as Android would: in landscape, with what a decoder would
	 * find in the source (2 minutes of 640x360 video) and its surface created.
	 */
	private static <T extends PlayerActivity> T player(Class<T> cls, String source) {
		// The media info must be registered under this source before the player activity sets it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(120000, 0));
		// The qualifier is set before the activity is built, so it inflates in landscape.
		RuntimeEnvironment.setQualifiers("+land");
		T player = Host.followStartedActivity(cls);
		ShadowMediaPlayer decoder = shadowOf(PlayerManager.getInstance().getPlayer());
		// MediaInfo carries only the duration and preparation delay, so the decoder's 640x360 size
		// is set on the shadow's fields.
		ReflectionHelpers.setField(decoder, "videoWidth", 640);
		ReflectionHelpers.setField(decoder, "videoHeight", 360);
		SurfaceView surface = player.findViewById(R.id.videoSurface);
		// The fake holder never creates a surface itself, so each registered callback is fired
		// here.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		Host.idle();
		return player;
	}

	/**
	 * A finger on the player's screen from one point to another in four moves, held there a moment,
	 * then lifted; a tap when both points are one.
	 */
	private static void drag(Activity player, float x0, float y0, float x1, float y1) {
		// Seven events 10 ms apart. Step min(i, 4) / 4 puts moves 4 and 5 both at the end point,
		// so the finger rests there before the lift at i = 6.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float step = Math.min(i, 4) / 4f;
			player.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x0 + (x1 - x0) * step, y0 + (y1 - y0) * step, 0));
			Host.idle();
		}
	}

	private static PlayerControllerView controller(Activity player) {
		// The controller is read from the activity's private field.
		return ReflectionHelpers.getField(player, "controllerView");
	}

	/** A touch down at the first point, moving through the others, lifted at the last. */
	private static TouchGestureHandler gesture(float... points) {
		TouchGestureHandler handler = new TouchGestureHandler();
		// The down event has time 0, each move i, and the lift 99.
		handler.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
		for (int i = 2; i < points.length; i += 2)
			handler.onTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
		// The lift happens at the last point given.
		handler.onTouchEvent(MotionEvent.obtain(0, 99, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], 0));
		return handler;
	}

	private static HttpURLConnection stream(String path, String range) throws Exception {
		// The same local stream address the player was given, followed by the file path.
		HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:9003" + path).openConnection();
		if (range != null) get.setRequestProperty("Range", range);
		return get;
	}

	/** The share popup shows the one target left (Bluetooth is not one); choosing it gives the text sent. */
	private static String shareOnlyTarget() {
		// Runs the click's posted work so the popup is shown.
		Host.idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView targets = popup.getContentView().findViewById(R.id.share_list);
		// One row is left, because the Bluetooth target is filtered out.
		assertEquals(1, targets.getAdapter().getCount());
		View row = targets.getAdapter().getView(0, null, targets);
		assertEquals("Mail\n", Host.visibleTexts(row));
		targets.performItemClick(row, 0, 0);
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("com.example.mail.Send", sent.getComponent().getClassName());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}
}
