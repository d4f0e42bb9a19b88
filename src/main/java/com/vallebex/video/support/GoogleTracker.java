package com.vallebex.video.support;

import android.app.Application;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.p;

/**
 * Sends the name of each screen shown to Google Analytics as an app view.
 */
public final class GoogleTracker {
	private static p tracker;
	private final Application app;

	public GoogleTracker(Application app) {
		this.app = app;
	}

	public final void initTracker() {
		tracker = p.a(app);
	}

	public static void sendCustomDimension(String screen) {
		if (tracker != null) tracker.a(MapBuilder.createAppView().set("&cd", screen).build());
	}
}
