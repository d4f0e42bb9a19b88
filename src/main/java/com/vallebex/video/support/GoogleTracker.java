/*
 * initTracker must run before sendCustomDimension has any effect; until then the static tracker is
 * null and screen names are dropped. Each call sends an app view whose "&cd" field is set to the
 * screen name.
 */
package com.vallebex.video.support;

import android.app.Application;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Sends the name of each screen shown to Google Analytics as an app view.
 */
public final class GoogleTracker {
	private static EasyTracker tracker;
	private final Application app;

	public GoogleTracker(Application app) {
		this.app = app;
	}

	public final void initTracker() {
		tracker = EasyTracker.getInstance(app);
	}

	public static void sendCustomDimension(String screen) {
		if (tracker != null) tracker.send(MapBuilder.createAppView().set("&cd", screen).build());
	}
}
