/*
 * Builds one Apache HttpClient on first use and returns that same instance to every caller, so all
 * requests share one pooled, thread-safe connection manager. getClient is synchronized, so two
 * threads asking at once still create a single client. The params it sets give 12-second timeouts,
 * HTTP/1.1 with UTF-8 content, at most six connections, plain http on port 80 and RetryHandler for
 * failed attempts. readStream is a separate helper that RequestTask uses to turn a response body
 * into a UTF-8 string.
 */
package com.vallebex.video.net;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * shared http client
 */
public final class HttpClientProvider {
	/**
	 * Assigned once inside getClient, on the first call, and never replaced afterwards.
	 */
	private DefaultHttpClient client;
	private static String userAgent = null;
	private static HttpClientProvider instance = null;

	private HttpClientProvider() {
	}

	/**
	 * Reads until end of stream in 4096-byte chunks and skips a zero-length read instead of
	 * treating it as the end. It returns null when no bytes arrive, so a caller sees an empty body
	 * the same way as a missing one.
	 */
	public static String readStream(java.io.InputStream inStream) throws java.io.IOException {

		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];

		while (true) {
			int len;
			len = inStream.read(buf);
			if (len == -1) {
				break;
			} else if (len > 0) {
				out.write(buf, 0, len);
			}
		}

		// Example: a 10-byte body is decoded as UTF-8 and returned; a 0-byte body gives null.
		if (out.size() > 0) {
			return out.toString("utf-8");
		} else {
			return null;
		}
	}

	/**
	 * Lazy singleton: the first call builds the client and stores it on the new instance, and
	 * later calls skip straight to the return.
	 */
	public synchronized static DefaultHttpClient getClient() {
		if (instance == null) {
			instance = new HttpClientProvider();
			HttpRequestRetryHandler retryHandler = new RetryHandler();
			HttpParams params = new BasicHttpParams();
			// socket connection
			HttpConnectionParams.setConnectionTimeout(params, 12 * 1000);
			// Reading data times out after 12 000 ms as well, matching the connect timeout above.
			HttpConnectionParams.setSoTimeout(params, 12 * 1000);
			HttpConnectionParams.setSocketBufferSize(params, 8192);
			HttpConnectionParams.setTcpNoDelay(params, true);
			// Pooled connections are reused without a liveness probe, so a connection the server
			// has closed shows up as an IOException on the next request, which RetryHandler may
			// retry.
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			// protocol
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf-8");
			// A request with a body sends an Expect: 100-continue header and waits for the
			// server's interim reply before it sends the body.
			HttpProtocolParams.setUseExpectContinue(params, true);
			// useragent
			HttpProtocolParams.setUserAgent(params, userAgent);
			// connection limits
			ConnManagerParams.setMaxTotalConnections(params, 6);
			// Six per route plus six in total means a single host can use the whole pool.
			ConnManagerParams.setMaxConnectionsPerRoute(params, new MaxConnectionsPerRoute());

			// Create and initialize scheme registry
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Only the http scheme is registered, so requests with any other scheme cannot be
			// routed by this client.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			// Create an HttpClient with the ThreadSafeClientConnManager.
			// This connection manager must be used if more than one thread will
			// be using the HttpClient.
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			instance.client = new DefaultHttpClient(cm, params);
			instance.client.setHttpRequestRetryHandler(retryHandler);
		}

		return instance.client;
	}
}
