/*
 * Checks the screen reporting that MainActivity sends through EasyTracker, by reading the
 * tracker's public activityStarts, activityStops and hits after driving pages. It also checks how
 * MapBuilder builds hit maps. The first test launches the app step by step, as Host.launchMain
 * does, so that it keeps the ActivityController to pause and stop the activity itself.
 */
package com.vallebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.vallebex.video.page.BasePage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenTrackingTest {

	@Test
	public void eachPageShownSendsOneAppViewAndTheActivityReportsStartAndStop() throws Exception {
		Host.server();
		Host.freshProcess();
		Host.startService();
		Host.guidanceSeen();
		// The controller is kept, not just the activity, so the test can end its lifecycle with
		// pause and stop.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		EasyTracker tracker = EasyTracker.getInstance(main.getApplication());
		// setup() went through onStart once, which the tracker counts as one start.
		assertEquals(1, tracker.activityStarts);
		// Opening Settings and pressing its back button should send "Setting" and then "Rank"
		// again.
		main.getSlidingMenu().findViewById(R.id.btn_settings).performClick();
		BasePage.currentPage().getRootView().findViewById(R.id.btnBack).performClick();
		ListView menu = main.findViewById(R.id.lvSlideMenu);
		// Menu position 3 is "Feature", as the menu order in StartTest lists it.
		menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
		assertEquals(0, tracker.activityStops);
		// Only the stop step should raise activityStops from 0 to 1.
		controller.pause().stop();
		assertEquals(1, tracker.activityStops);
		List<String> screens = new ArrayList<String>();
		// Every hit must be an app view. Each screen name is read from "&cd", giving the expected
		// order of page views.
		for (Map<String, String> hit : tracker.hits) {
			assertEquals("appview", hit.get("&t"));
			screens.add(hit.get("&cd"));
		}
		assertEquals(Arrays.asList("Rank", "Setting", "Rank", "Feature"), screens);
	}

	@Test
	public void mapBuilderBuildsCopiesAndSkipsNullKeys() {
		MapBuilder builder = MapBuilder.createAppView().set("&cd", "Rank");
		Map<?, ?> first = builder.build();
		// The builder is reused after build(). The first map must not see later sets, so build
		// returns a separate map. The null key is dropped, not stored.
		Map<?, ?> second = builder.set("&cd", "Detail").set(null, "lost").set("&x", "kept").build();
		assertEquals("Rank", first.get("&cd"));
		assertFalse(first.containsKey("&x"));
		assertEquals("Detail", second.get("&cd"));
		assertEquals("kept", second.get("&x"));
		assertFalse(second.containsKey(null));
		// The event carries no value argument, so "&ev" is present but holds null.
		Map<?, ?> event = MapBuilder.createEvent("video", "play", "local").build();
		assertEquals("event", event.get("&t"));
		assertTrue(event.containsKey("&ev"));
		assertNull(event.get("&ev"));
	}
}
