/*
 * Callback that Settings.setSetting calls with each key and value before storing it.
 */
package com.vallebex.video.support;

public interface SettingListener {
    void onSettingChanged(String key, String value);
}
