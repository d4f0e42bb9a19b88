/*
 * A single Robolectric run that launches the app through Host, prints each screen's visible texts
 * and saves the screen as a PNG. When MainActivity finishes at once, the guidance activity is
 * followed and swiped through until it finishes. show idles the looper first so layout and drawing
 * are current before capture; native graphics mode makes drawing into the Bitmap produce real
 * pixels.
 */
package com.vallebex.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.vallebex.video.page.BasePage;
import com.vallebex.video.support.Settings;
import com.vallebex.video.thirdlib.viewflow.ViewFlow;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would, with Robolectric as its host: the server stand-in, the
 * application, the download service, MainActivity (and on a first run the guidance, swiped
 * through). Prints the texts of each screen and saves it as target/screen-NAME.png.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		MainActivity main = Host.launchFirst();
		// A MainActivity that is already finishing has handed over to the guidance activity, as on
		// a first run.
		if (main.isFinishing()) {
			BeginnerGuidanceActivity guidance = Host.followStartedActivity(BeginnerGuidanceActivity.class);
			show(guidance, "guidance");
			// a user reads the pages meanwhile: the warm-up answers arrive in the request cache
			File cache = new File(Settings.getSetting("gPathCatch"));
			// Swiping waits until the request-cache directory holds at least three files.
			Host.waitFor("the warm-up answers", () -> cache.list().length >= 3);
			ViewFlow flow = guidance.findViewById(R.id.viewflow);
			// Each swipe drags leftward from 80% to 10% of the flow's width; the loop ends only
			// once the guidance activity finishes.
			while (!guidance.isFinishing())
				Host.swipe(flow, flow.getWidth() * 0.8f, flow.getWidth() * 0.1f);
			main = Host.followStartedActivity(MainActivity.class);
		}
		ListView rank = BasePage.currentPage().getRootView().findViewById(R.id.lvResourceList);
		Host.waitFor("the Rank list", () -> rank.getCount() > 0);
		// A fixed pause that gives thumbnail loads time before capture.
		Thread.sleep(1000); // thumbnails
		show(main, "main");
		main.getSlidingMenu().showMenu();
		show(main, "menu");
	}

	private static void show(Activity activity, String name) throws Exception {
		Host.idle();
		View screen = activity.getWindow().getDecorView();
		System.out.println("==== screen: " + name + " (" + activity.getClass().getSimpleName() + ")");
		System.out.print(Host.visibleTexts(screen));
		// The bitmap takes the decor view's laid-out size; a width or height of 0 would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screen-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("==== saved " + file.getPath());
	}
}
