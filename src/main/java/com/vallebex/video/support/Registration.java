/*
 * register creates a random UUID only when no "cid" is stored, so every later run keeps the first
 * id.
 */
package com.vallebex.video.support;

import com.vallebex.video.VallebexApplication;

import java.util.UUID;

/**
 * Gives the install its client id ("cid") the first time the app runs.
 */
public final class Registration {
	final VallebexApplication app;

	public Registration(VallebexApplication app) {
		this.app = app;
	}

	public final void register() {
		if (Settings.getSetting("cid") == null) {
			Settings.setSetting("cid", UUID.randomUUID().toString());
		}
	}
}
