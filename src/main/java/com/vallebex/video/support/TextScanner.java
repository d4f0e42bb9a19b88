/*
 * A null text scans as empty, and position only moves forward. readUntil needs pieceEnd from a
 * find that returned true. For example, with "a=1&b=2", find("&") ends the piece at 3;
 * readUntil("=") gives "a", and readUntil(null) gives "1" and moves to 4, the start of "b=2".
 */
package com.vallebex.video.support;

/**
 * Reads a text piece by piece. find(sep) marks the end of the next piece at the next sep;
 * readUntil(s) returns the text up to s within that piece and moves past s, and readUntil(null)
 * returns the rest of the piece and moves past its end.
 */
public final class TextScanner {
	private final String text;
	private int position = 0;
	private int pieceEnd = -1;
	private int separatorLength = 0;

	public TextScanner(String text) {
		this.text = text == null ? "" : text;
	}

	public final boolean find(String separator) {
		pieceEnd = text.indexOf(separator, position);
		separatorLength = separator.length();
		return pieceEnd >= 0;
	}

	public final String readUntil(String separator) {
		int stop = separator == null ? -1 : text.indexOf(separator, position);
		int skip = separator == null ? 0 : separator.length();
		// A separator that is missing or lies past the piece end is ignored, so a read never
		// crosses into the next piece.
		if (stop < 0 || stop > pieceEnd) {
			stop = pieceEnd;
			skip = separatorLength;
		}
		String piece = text.substring(position, stop);
		position = stop + skip;
		return piece;
	}
}
