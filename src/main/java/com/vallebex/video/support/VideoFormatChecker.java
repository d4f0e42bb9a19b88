/*
 * Matches an extension without its dot and ignores case, so "MP4" passes and ".mp4" does not.
 */
package com.vallebex.video.support;

/**
 * The file extensions Video gives its files.
 */
public final class VideoFormatChecker {
	public static boolean isSupportedFormat(String ext) {
		return ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("avi");
	}
}
