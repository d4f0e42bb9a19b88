/*
 * Declares no fields or methods, and its final modifier stops any subclass.
 */
package com.vallebex.video.net;

public final class NetConfig {
}
