/*
 * Recreates, for Robolectric tests, what Android and the network would supply when the app starts.
 * It starts one StubServer per JVM, resets the app's static singletons and reruns
 * Application.onCreate, registers DownloadService's binder, and builds MainActivity. launchFirst
 * and launchMain run these steps in a fixed order: server, fresh process, settings, service, then
 * activity. The service is registered before MainActivity is built so that the activity's
 * bindService finds the binder. The other helpers drive the UI by taps, swipes and followed
 * intents. Because the main looper is paused, work posted to it by clicks or by other threads runs
 * only when idle or waitFor drains it.
 */
package com.vallebex.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallebex.video.download.service.DownloadService;
import com.vallebex.video.page.BasePage;
import com.vallebex.video.resource.VideoInfo;
import com.vallebex.video.support.Settings;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Does the host's part for the launcher and the tests, as Android and the server would: a fresh
 * process, the server stand-in, the service's binder for bindService, following started activities,
 * touches, and waiting while other threads post to the paused main looper.
 */
public final class Host {
	/** The port conf.xml's URLs name. */
	public static final int PORT = 8765;
	/**
	 * Null until the first server() call, then shared by every test in the JVM, so PORT is bound
	 * only once.
	 */
	private static StubServer server;

	/** The server stand-in, started once per JVM. */
	public static synchronized StubServer server() throws Exception {
		// The server is created only on the first call; later calls return the same instance, so
		// repeated launches across tests reuse one listener.
		if (server == null) server = StubServer.start(PORT, StubServer.DEFAULT_CATALOGUE);
		return server;
	}

	/**
	 * A new process: the app's singletons start over and the application is created again, as it
	 * would be when Android starts the app (Robolectric keeps statics between tests).
	 */
	public static Application freshProcess() throws Exception {
		// Each call nulls a static field named "instance" by reflection. A class without that
		// field makes getDeclaredField throw NoSuchFieldException, which fails the test.
		clear("com.vallebex.video.VallebexApplication", "instance");
		clear("com.vallebex.video.support.Settings", "instance");
		clear("com.vallebex.video.support.Analytics", "instance");
		clear("com.vallebex.video.download.DownloadClient", "instance");
		clear("com.vallebex.video.cache.FileCache", "instance");
		clear("com.vallebex.video.cache.ImageLoader", "instance");
		clear("com.vallebex.video.cache.MemoryCache", "instance");
		clear("com.vallebex.video.player.PlayerManager", "instance");
		// The analytics tracker is reset along with the app's own singletons, because tests read
		// its counters after a launch.
		clear("com.google.analytics.tracking.android.EasyTracker", "instance");
		((List<?>) field("com.vallebex.video.page.BasePage", "pageStack").get(null)).clear();
		// The same Application object is reused; only its onCreate runs again, after the clears,
		// so it sees every singleton unset.
		Application app = RuntimeEnvironment.getApplication();
		app.onCreate();
		return app;
	}

	/**
	 * getDeclaredField also finds private fields, and setAccessible lets them be read and written.
	 * These are static fields, so callers pass null as the target.
	 */
	private static Field field(String cls, String name) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void clear(String cls, String name) throws Exception {
		field(cls, name).set(null, null);
	}

	/** Creates the download service and registers its binder, so bindService connects to it. */
	public static DownloadService startService() {
		// create() runs the service's onCreate before get() hands back the instance.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		Application app = RuntimeEnvironment.getApplication();
		// The shadow maps the DownloadService component to the binder returned by onBind(null).
		// Any later bindService for that component connects to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
		return service;
	}

	/** What a launch after the first finds: this version's guidance was already shown. */
	public static void guidanceSeen() {
		// Copying "ver" into "@cvc" makes the two settings equal, which is what a launch after the
		// first finds.
		Settings.setSetting("@cvc", Settings.getSetting("ver"));
	}

	/** A first launch: server, fresh process, service, MainActivity (which hands over to the guidance). */
	public static MainActivity launchFirst() throws Exception {
		// guidanceSeen is not called here, so MainActivity starts the guidance and finishes.
		server();
		freshProcess();
		startService();
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * A later launch: server, fresh process, the given settings (key, value, ...), service,
	 * MainActivity on its main screen.
	 */
	public static MainActivity launchMain(String... settings) throws Exception {
		server();
		freshProcess();
		// The varargs are read as key/value pairs. For example, launchMain("res_url", url) sets
		// one setting. An odd count makes settings[i + 1] throw.
		for (int i = 0; i < settings.length; i += 2) Settings.setSetting(settings[i], settings[i + 1]);
		startService();
		// This runs after the caller's settings, so a "ver" given by the caller is the value
		// copied.
		guidanceSeen();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs what creating the activity posted before the test inspects it.
		idle();
		return main;
	}

	/** Taps the video's row on the Rank page; gives the detail page's action button. */
	public static Button openDetail(MainActivity main, String title) throws Exception {
		ListView rank = main.rankPage.getRootView().findViewById(R.id.lvResourceList);
		// The Rank list can still be empty when the activity is up, so this idles until it has
		// rows.
		waitFor("the Rank list", () -> rank.getCount() > 0);
		for (int i = 0; i < rank.getCount(); i++)
			if (((VideoInfo) rank.getAdapter().getItem(i)).getTitle().equals(title)) {
				// A fresh row view comes from the adapter. Both the position and the id are passed
				// as i.
				rank.performItemClick(rank.getAdapter().getView(i, null, rank), i, i);
				// After the click the detail page is the current page, and its action button is
				// looked up there.
				return BasePage.currentPage().getRootView().findViewById(R.id.btnTask);
			}
		// Titles are matched with exact equals, so any difference in case or spacing ends here.
		throw new AssertionError(title + " is not on the Rank page");
	}

	/** Taps a dialog button and runs what the tap posted. */
	public static void tap(AlertDialog dialog, int button) {
		// The click's work is posted to the main looper, so it runs only in the idle that follows.
		dialog.getButton(button).performClick();
		idle();
	}

	/** The text of the TextView with the id under the view. */
	public static String text(View view, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if no
		// view under this one has the id.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Starts the activity the app last asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T followStartedActivity(Class<T> expected) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call takes
		// the next start in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity was started", intent != null);
		// Only the component's class name is compared.
		assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
		// The activity is built from the app's own intent, so getIntent and its extras are what
		// the app sent.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Runs what is queued on the main looper. */
	public static void idle() {
		// In paused looper mode posted tasks do not run until this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, giving other threads time; fails after 30 s. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// The deadline is 30000 ms from now.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first applies updates that other threads posted before the condition is read.
			idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// A 20 ms sleep between checks gives the other threads time to run.
			Thread.sleep(20);
		}
	}

	/** A horizontal drag over the view from one x to another, at mid height. */
	public static void swipe(View view, float fromX, float toX) {
		// Only x changes; y stays at half the view's height.
		float y = view.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Four moves 10 ms apart cover a quarter of the distance each. For example, fromX 400 and
		// toX 0 give 300, 200, 100 and 0.
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
		// The lift comes at t + 50, 10 ms after the last move, at toX.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}

	/** The texts of the visible TextViews (buttons included) under the view, one per line. */
	public static String visibleTexts(View view) {
		StringBuilder out = new StringBuilder();
		collectTexts(view, out);
		return out.toString();
	}

	private static void collectTexts(View view, StringBuilder out) {
		// A view that is not VISIBLE ends the walk for its whole subtree, so children of a GONE
		// parent are never read.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are skipped. Button extends TextView, so button labels are included.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		// Children are visited depth first in child order, so lines follow the layout's order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), out);
	}
}
