/*
 * Allows a retry after the first and second failed attempts, so a request runs at most three
 * times, whatever the IOException type.
 */
package com.vallebex.video.net;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Default error retry
 */
final class RetryHandler implements HttpRequestRetryHandler {
    public final boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        return executionCount < 3;
    }
}
