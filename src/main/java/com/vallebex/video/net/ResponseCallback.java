package com.vallebex.video.net;

/**
 * need implements to get responsed string
 */
public interface ResponseCallback {
    /**
     * @param result
     *            responsed string or null
     */
    void onResult(String result);
}
