/*
 * A mutable pair: both fields are public and can be changed after construction.
 */
package com.vallebex.video.support;

/**
 * One request parameter; QueryParams keeps them in the order they were put.
 */
public final class KeyValue {
	public String key;
	public String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
