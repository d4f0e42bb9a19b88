/*
 * Writes through a java.util.logging Logger named "com.vallebex.video". setupFileLogging attaches
 * a FileHandler that appends to app.log. Before that call, or after closeFileHandler, log calls
 * reach only the logger's other handlers.
 */
package com.vallebex.video.support;

import android.util.Log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The app's log file, app.log under the "gPathLog" folder.
 */
public final class AppLogger {
	private static final Logger logger = Logger.getLogger("com.vallebex.video");
	private FileHandler fileHandler;

	public final void setupFileLogging() {
		try {
			// The true flag appends to the file, so entries from earlier runs are kept. The path
			// is joined without a separator, so the "gPathLog" value must end with one.
			fileHandler = new FileHandler(Settings.getSetting("gPathLog") + "app.log", true);
			fileHandler.setFormatter(new SimpleFormatter());
			logger.addHandler(fileHandler);
		} catch (IOException e) {
			// A failure leaves fileHandler null, and logging goes on without the file.
			Log.w("AppLogger", e.toString());
		}
	}

	public final void log(Level level, String message) {
		logger.log(level, message);
	}

	public final void log(Level level, String message, Throwable thrown) {
		logger.log(level, message, thrown);
	}

	public final void closeFileHandler() {
		if (fileHandler != null) {
			logger.removeHandler(fileHandler);
			fileHandler.close();
			fileHandler = null;
		}
	}
}
