/*
 * Ordered list of key/value pairs that renders as a query string or as path segments, either plain
 * or signed by UrlSigner under a fixed version prefix. Duplicate keys are kept, and keys and
 * values are appended as given.
 */
package com.vallebex.video.support;

import java.util.ArrayList;

public final class QueryParams extends ArrayList<KeyValue> {

	public final void put(String key, int v) {
		put(key, String.valueOf(v));
	}

	public final void put(String key, String v) {
		add(new KeyValue(key, v));
	}

	public final void putFromSettings(String... keys) {
		for (String key : keys) {
			// Keys with no setting are skipped rather than added with a null value.
			String v = Settings.getSetting(key);
			if (v != null) {
				put(key, v);
			}
		}
	}

	@Override
	public final String toString() {
		if (size() == 0) {
			return "";
		}
		StringBuilder ret = new StringBuilder();

		for (KeyValue kv : this) {
			ret.append(kv.key).append('=').append(kv.value).append('&');
		}
		// Drops the trailing '&', so a=1 and b=2 give "a=1&b=2".
		ret.setLength(ret.length() - 1);
		return ret.toString();
	}

	public final String toSecureQuery() {
		String query = toString();
		return "v=2&data=" + UrlSigner.getInstance().sign(query);
	}

	public final String toPathSegments() {
		if (size() == 0) {
			return "";
		}
		StringBuilder ret = new StringBuilder();
		for (KeyValue kv : this) {
			ret.append('/').append(kv.key).append('/').append(kv.value);
		}
		return ret.toString();
	}

	public final String toPathQuery() {
		String query = toString();
		return "/v/2/data/" + UrlSigner.getInstance().sign(query);
	}
}
