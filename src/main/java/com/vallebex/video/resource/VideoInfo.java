/*
 * Wraps one JSON object and reads each field on demand with the opt getters, so nothing is parsed
 * ahead of time and missing keys give "" or 0. The public fields hold per-item state that the list
 * pages and the thumbnail loader set: the preload size, the count of on-screen requests and the
 * tapped row.
 */
package com.vallebex.video.resource;

import org.json.JSONObject;

/**
 * One video of a server list (search results, rank and feature lists), read from its JSON object.
 * Missing keys read as empty text or 0.
 */
public final class VideoInfo {
	/**
	 * Kept as given and read on each getter call.
	 */
	private final JSONObject json;
	/** The thumbnail size a preload fetches; ImageLoader keys the cached file by it. */
	public int thumbSize;
	/** How often the thumbnail was asked for on screen; a preload skips items already asked for. */
	public int thumbRequestCount;
	/** The row that was tapped; -1 until then. */
	public int position = -1;

	public VideoInfo(JSONObject json) {
		this.json = json;
	}

	public final int getPid() {
		return json.optInt("pid");
	}

	public final int getFid() {
		return json.optInt("fid");
	}

	public final String getName() {
		return json.optString("name");
	}

	public final String getHash() {
		return json.optString("hash");
	}

	public final String getNote() {
		return json.optString("note");
	}

	public final String getCategory() {
		return json.optString("category");
	}

	public final String getSummary() {
		return json.optString("summary");
	}

	public final String getFileName() {
		return json.optString("file_name");
	}

	public final long getTotalSize() {
		// Read as a long, so sizes beyond the int range still fit.
		return json.optLong("size");
	}

	public final String getDisplayName() {
		return json.optString("display_name");
	}

	public final String getFormat() {
		// Unlike the other string fields, a missing "format" reads as "1".
		return json.optString("format", "1");
	}

	public final String getSourceUrl() {
		return json.optString("source_url");
	}

	public final String getThumbUrl() {
		return json.optString("thumb_url");
	}

	public final int getWidth() {
		return json.optInt("width");
	}

	public final String getTitle() {
		return json.optString("title");
	}

	public final String getSubtitle() {
		return json.optString("subtitle");
	}

	public final int getPlayable() {
		return json.optInt("m");
	}
}
