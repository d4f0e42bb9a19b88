/*
 * sign turns "a" into "YQ", without the "==" padding. URL_SAFE uses '-' and '_' in place of '+'
 * and '/', and NO_WRAP keeps long queries on one line.
 */
package com.vallebex.video.support;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a request's query for the server: URL-safe Base64 of its UTF-8 bytes, without padding,
 * so it can travel both as a form value and as a path segment.
 */
public final class UrlSigner {
	private static UrlSigner instance = null;

	public static UrlSigner getInstance() {
		if (instance == null) instance = new UrlSigner();
		return instance;
	}

	public final String sign(String query) {
		return Base64.encodeToString(query.getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
