/*
 * Static helpers for parsing numbers with fallbacks, formatting times, speeds and sizes for
 * display, cleaning file names, hiding the soft keyboard and copying streams.
 */
package com.vallebex.video.support;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vallebex.video.VallebexApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.logging.Level;

public final class Utils {
	/**
	 * Shared by every formatDuration call through formatter, which is created lazily over it.
	 */
	static StringBuilder builder = new StringBuilder();
	static Formatter formatter = null;

	/**
	 * Returns defaultValue and logs when input isn't an integer, null included.
	 */
	public static int parseIntOr(String input, int defaultValue) {
		int value = defaultValue;
		try {
			value = Integer.parseInt(input);
		} catch (NumberFormatException e) {
			VallebexApplication.getInstance().getLogger().log(Level.SEVERE, "parse int error", e);
		}
		return value;
	}

	public static String currentTime() {
		Date now = new Date();
		return String.format("%02d:%02d", now.getHours(), now.getMinutes());
	}

	/**
	 * Speeds below 1000 show as whole bytes; larger ones divide by 1024 with two decimals.
	 * Example: 1536 gives "1.50 K/s" and 2097152 gives "2.00 M/s".
	 */
	public static String formatSpeed(double speed) {
		DecimalFormat df = new DecimalFormat("#.00");

		if (speed <= 0) {
			return "0 B/s";
		} else if (speed < 1000) {
			return (int) speed + " B/s";
		} else if (speed < 1024 * 1024) {
			return df.format(speed / 1024) + " K/s";
		} else {
			return df.format(speed / (1024 * 1024)) + " M/s";
		}
	}

	/**
	 * duration is in milliseconds, and hours appear only when nonzero. Example: 3725000 gives
	 * "1:02:05" and 65000 gives "01:05".
	 */
	public static String formatDuration(int duration) {
		if (formatter == null) {
			formatter = new Formatter(builder, Locale.getDefault());
		}
		int second = duration / 1000 % 60;
		int minute = duration / 1000 / 60 % 60;
		int hour = duration / 1000 / 3600;

		// Clearing the shared builder keeps earlier results out of this one; each returned String
		// is a separate copy.
		builder.setLength(0); // remove content

		return hour > 0 ? formatter.format("%d:%02d:%02d", hour, minute, second)
				.toString() : formatter.format("%02d:%02d", minute, second)
				.toString();
	}

	/**
	 * Each unit step divides by 1024, with two decimals. Example: 1536 gives "1.50 K" and 1023
	 * gives "1023.00 B".
	 */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");

		if (size <= 0) {
			return "0.00 B";
		} else if (size < (1 * 1024)) {
			return df.format((double) size) + " B";
		} else if (size < (1024 * 1024)) {
			return df.format(size / 1024.0) + " K";
		} else if (size < (1024 * 1024 * 1024)) {
			return df.format(size / (1024 * 1024.0)) + " M";
		} else {
			return df.format(size / (1024 * 1024 * 1024.0)) + " G";
		}
	}
	
	/**
	 * Replaces path separators, spaces and the other listed characters with '_'; null and empty
	 * input come back unchanged. Example: "a b/c" gives "a_b_c".
	 */
	public static String sanitizeFileName(String name) {
		return name == null ? null : name.length() > 0 ? 
				name.replace('\\', '_')
				.replace('/', '_')
				.replace('<', '_')
				.replace('>', '_')
				.replace('&', '_')
				.replace('*', '_')
				.replace('"', '_')
				.replace('\'', '_')
				.replace(':', '_')
				.replace('?', '_')
				.replace('|', '_')
				.replace(' ', '_'): 
					name;
	}

	public static void hideKeyboard(Activity activity) {
		// Check if a view has focus:
		View v = activity.getCurrentFocus();
		if (v != null)
			hideKeyboardFrom(activity, v);
	}

	public static void hideKeyboardFrom(Activity activity, View v) {
		InputMethodManager m = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m != null) {
			m.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Closes both streams, also when a read or write fails; the failure goes to the caller.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, len);
			}
		} finally {
			// The nested finally makes os close even when closing is throws.
			try {
				is.close();
			} finally {
				os.close();
			}
		}
	}
	
	/**
	 * Unlike parseIntOr, the fallback is fixed at 0; the failure is logged.
	 */
	public static long parseLongOr(String input) {
		long value = 0;
		try {
			value = Long.parseLong(input);
		} catch (NumberFormatException e) {
			VallebexApplication.getInstance().getLogger().log(Level.SEVERE, "parse long error", e);
		}
		return value;
	}
}
