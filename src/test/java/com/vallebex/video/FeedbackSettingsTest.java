/*
 * Drives MainActivity's feedback form, settings page and exit dialog under Robolectric, with Host
 * launching the app against StubServer and waiting on background work. Pages are reached through
 * the slide menu's buttons and read back through BasePage.currentPage(). submit() tells the Submit
 * button's two outcomes apart by comparing the latest AlertDialog before and after the tap: either
 * a toast with no new dialog, or a fresh confirmation dialog. Server-side effects are checked
 * through the server's records and request counts, read before each action so earlier entries are
 * not counted.
 */
package com.vallebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.vallebex.video.page.AboutPage;
import com.vallebex.video.page.BasePage;
import com.vallebex.video.page.FeedbackPage;
import com.vallebex.video.page.SettingPage;
import com.vallebex.video.support.Settings;
import com.vallebex.video.thirdlib.viewflow.ViewFlow;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Feedback, settings (update, auto-update, cache, about, guide) and exit, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSettingsTest {
	/**
	 * Toast shown once the server has taken a feedback.
	 */
	private static final String THANKS = "We have received your feedback. Thank you!";

	/** Taps the slide menu's button and returns the page it opened. */
	private static BasePage open(MainActivity main, int button) {
		main.getSlidingMenu().findViewById(button).performClick();
		return BasePage.currentPage();
	}

	private static EditText field(BasePage page, int id) {
		return (EditText) page.findView(id);
	}

	private static void fill(BasePage page, String subject, String content, String email) {
		field(page, R.id.et_feedback_subject).setText(subject);
		field(page, R.id.et_feedback_content).setText(content);
		field(page, R.id.et_feedback_email).setText(email);
	}

	/** Taps Submit; returns the confirmation dialog it opened, or null with the toast checked. */
	private static AlertDialog submit(BasePage page, String toast) {
		// ShadowAlertDialog keeps the last dialog across taps, so a new one is told apart by
		// identity with this.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Clears toasts so a stale message cannot pass the check.
		ShadowToast.reset();
		page.findView(R.id.btnFeedBackSubmit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (toast != null) {
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			// A form error shows a toast only; no dialog may open.
			assertTrue(dialog == before);
			return null;
		}
		assertTrue(dialog != before && dialog.isShowing());
		return dialog;
	}

	private static AlertDialog dialogAfter(AlertDialog before) throws InterruptedException {
		// Waits for a showing dialog other than before; passing null accepts the first dialog
		// shown.
		Host.waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void feedbackChecksTheFormSendsOnYesAndRefusesASecondWithinFiveMinutes() throws Exception {
		MainActivity main = Host.launchMain();
		BasePage page = open(main, R.id.btn_feedback);
		assertTrue(page instanceof FeedbackPage);
		submit(page, "Subject should not be empty");
		fill(page, "Slow list", "", "");
		submit(page, "Description should not be empty");
		fill(page, "Slow list", "Rank & Feature load slowly", "");
		submit(page, "Email should not be empty");
		fill(page, "Slow list", "Rank & Feature load slowly", "me@example");
		submit(page, "Format of email is incorrect.");
		fill(page, "Slow list", "Rank & Feature load slowly", "me.you@example.com");
		AlertDialog confirm = submit(page, null);
		assertEquals(main.getString(R.string.feedback_info), shadowOf(confirm).getMessage());
		// Record count before sending, so the new record sits at index sent.
		int sent = Host.server().records("feedback").size();
		Host.tap(confirm, AlertDialog.BUTTON_POSITIVE);
		Host.waitFor("thanks", () -> THANKS.equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> records = Host.server().records("feedback");
		assertEquals(sent + 1, records.size());
		Map<String, String> got = records.get(sent);
		assertEquals("me.you@example.com", got.get("email"));
		assertEquals("Slow list", got.get("sbj"));
		assertEquals("Rank & Feature load slowly", got.get("msg"));
		// A sent form has its subject and content cleared.
		assertEquals("", field(page, R.id.et_feedback_subject).getText().toString());
		assertEquals("", field(page, R.id.et_feedback_content).getText().toString());

		// A second feedback is refused for five minutes: still refused after 4 minutes of idled
		// main-looper time, offered again after 5.
		fill(page, "Again", "Still slow", "me.you@example.com");
		submit(page, "Sorry, you send feedback too frequently. Please try later. ");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		submit(page, "Sorry, you send feedback too frequently. Please try later. ");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// No on the confirmation sends nothing, so the count stays one above the start.
		Host.tap(submit(page, null), AlertDialog.BUTTON_NEGATIVE);
		Host.idle();
		assertEquals(sent + 1, Host.server().records("feedback").size());
	}

	@Test
	public void failedFeedbackSaysSoAndKeepsTheForm() throws Exception {
		// feedback_url points at a path on the server that sending fails against.
		MainActivity main = Host.launchMain("feedback_url", "http://127.0.0.1:" + Host.PORT + "/none");
		BasePage page = open(main, R.id.btn_feedback);
		fill(page, "Slow list", "Rank loads slowly", "me.you@example.com");
		Host.tap(submit(page, null), AlertDialog.BUTTON_POSITIVE);
		String error = main.getString(R.string.error_network);
		Host.waitFor("error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Slow list", field(page, R.id.et_feedback_subject).getText().toString());
		// A failed send starts no wait: the confirmation opens again right away.
		submit(page, null); // and it can be sent again at once
	}

	@Test
	public void emailPatternAndEnterKeys() throws Exception {
		MainActivity main = Host.launchMain();
		BasePage page = open(main, R.id.btn_feedback);
		// Rejected: no @, a domain without a dot, an empty local part, a space, a trailing dot,
		// and a double dot.
		for (String bad : Arrays.asList("me", "me@example", "@example.com", "me you@example.com", "me@example.", "me..you@example.com")) {
			fill(page, "s", "d", bad);
			submit(page, "Format of email is incorrect.");
		}
		// Accepted forms include plus, dash, underscore and multi-level domains; No closes each
		// confirmation without sending.
		for (String good : Arrays.asList("a@b.cn", "first.last+tag@mail-host.co.uk", "x_1@y.z.org")) {
			fill(page, "s", "d", good);
			Host.tap(submit(page, null), AlertDialog.BUTTON_NEGATIVE);
		}
		EditText subject = field(page, R.id.et_feedback_subject), content = field(page, R.id.et_feedback_content);
		subject.requestFocus();
		// Enter in the subject is consumed and moves focus to the content field.
		assertTrue(subject.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertTrue(content.hasFocus());
		fill(page, "s", "", "a@b.cn");
		ShadowToast.reset();
		// Enter in the email field submits the form, so the empty description is reported.
		field(page, R.id.et_feedback_email).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Description should not be empty", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateNowOffersTheNewerVersionAndUpdateDownloadsAndInstallsIt() throws Exception {
		MainActivity main = Host.launchMain();
		// External storage reports mounted for the update download that follows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BasePage page = open(main, R.id.btn_settings);
		assertTrue(page instanceof SettingPage);
		page.findView(R.id.btnUpdateNow).performClick();
		AlertDialog offer = dialogAfter(null);
		assertEquals("Faster downloads and bug fixes.", shadowOf(offer).getMessage());
		// The negative button reads the update-later text and closes the offer without a download.
		assertEquals(main.getString(R.string.soft_update_later), offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		Host.tap(offer, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(offer.isShowing());

		// Download requests before accepting, so exactly one more is expected.
		int downloads = Host.server().requestCount("/download");
		page.findView(R.id.btnUpdateNow).performClick();
		AlertDialog again = dialogAfter(offer);
		Host.tap(again, AlertDialog.BUTTON_POSITIVE);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// the latest dialog shown; the download may already have dismissed it
		assertEquals(main.getString(R.string.soft_updating), shadowOf(progress).getTitle());
		// The install is an ACTION_VIEW intent of the package-archive type whose file holds
		// StubServer.packageBytes(20000).
		Host.waitFor("the install intent", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		assertTrue(Arrays.equals(StubServer.packageBytes(20000), apk));
		assertEquals(downloads + 1, Host.server().requestCount("/download"));
		Host.waitFor("the progress dialog to close", () -> !progress.isShowing());
	}

	@Test
	public void updateComparisonWithTheVersionSettingAndAFailedCheck() throws Exception {
		MainActivity main = Host.launchMain();
		BasePage page = open(main, R.id.btn_settings);
		// Settings "ver" of 11 and of 12 both draw the already-latest toast.
		for (String ver : Arrays.asList("11", "12")) {
			Settings.setSetting("ver", ver);
			ShadowToast.reset();
			page.findView(R.id.btnUpdateNow).performClick();
			Host.waitFor("the latest toast", () -> main.getString(R.string.soft_update_latest).equals(ShadowToast.getTextOfLatestToast()));
		}
		Settings.setSetting("ver", "10");
		// With "ver" at 10 and a check URL that fails, the network error shows and no dialog
		// opens.
		Settings.setSetting("checkup_url", "http://127.0.0.1:" + Host.PORT + "/gone");
		page.findView(R.id.btnUpdateNow).performClick();
		Host.waitFor("the network error", () -> main.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void autoUpdateClearCacheAboutAndGuide() throws Exception {
		MainActivity main = Host.launchMain();
		BasePage page = open(main, R.id.btn_settings);
		ToggleButton auto = (ToggleButton) page.findView(R.id.cbAutoUpdate);
		// Auto update starts on; one tap turns it off and stores "no" under "@pau", which a
		// relaunch reads back unchecked.
		assertTrue(auto.isChecked());
		auto.performClick();
		assertEquals("change auto update", ShadowToast.getTextOfLatestToast());
		assertEquals("no", Settings.getSetting("@pau"));
		main = Host.launchMain();
		page = open(main, R.id.btn_settings);
		assertFalse(((ToggleButton) page.findView(R.id.cbAutoUpdate)).isChecked());

		// The cache directory holds files after launch; Clear Cache empties it.
		File cache = new File(Settings.getSetting("gPathCatch"));
		assertTrue(cache.list().length > 0);
		page.findView(R.id.btnClearCache).performClick();
		assertEquals("Cache is cleared", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cache.list().length);

		page.findView(R.id.btnAbout).performClick();
		assertTrue(BasePage.currentPage() instanceof AboutPage);
		String about = ((TextView) BasePage.currentPage().findView(R.id.textAbout)).getText().toString();
		// About shows the version line; its back button returns to the same settings page
		// instance.
		assertTrue(about, about.contains("Version: 1.0\n"));
		BasePage.currentPage().findView(R.id.btnBackMenu).performClick();
		assertTrue(BasePage.currentPage() == page);

		page.findView(R.id.btnGuide).performClick();
		BeginnerGuidanceActivity guidance = Host.followStartedActivity(BeginnerGuidanceActivity.class);
		ViewFlow flow = guidance.findViewById(R.id.viewflow);
		// Six swipes from 80% to 10% of the width page through the guide and finish it, starting
		// no other activity and leaving MainActivity on settings.
		for (int i = 0; i < 6; i++) Host.swipe(flow, flow.getWidth() * 0.8f, flow.getWidth() * 0.1f);
		assertTrue(guidance.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(main.isFinishing());
		assertTrue(BasePage.currentPage() == page);
	}

	@Test
	public void backWithTheMenuOpenAsksToExitAndExitFinishes() throws Exception {
		MainActivity main = Host.launchMain();
		// Back with the slide menu open asks before exiting; No keeps the app running, and each
		// Back builds a new dialog.
		main.getSlidingMenu().showMenu();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit KVOD?", shadowOf(ask).getTitle());
		Host.tap(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(ask, again);
		// Yes finishes the activity.
		Host.tap(again, AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
