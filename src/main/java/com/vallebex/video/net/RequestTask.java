/*
 * Runs one POST on a worker thread and then passes itself to RequestClient's static handler, which
 * calls deliver on the handler's thread. run sends the client's postBody form-encoded to signedUrl
 * through the shared HttpClient and reads the body only on a 200. It reports the timing and
 * outcome, stores the string in the result field and posts the message. deliver caches a non-null
 * result under cacheKey and calls the listener if one is still set.
 */
package com.vallebex.video.net;

import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

final class RequestTask implements Runnable {
    String result;
    final RequestClient client;

    RequestTask(RequestClient client) {
        this.client = client;
    }

    /**
     * cacheKey is non-null only when execute took the cache path (cacheTime > 0), so uncached
     * requests never write. Null results are not cached. The listener is checked here, not in run,
     * so cancel() still suppresses a late callback.
     */
    final void deliver() {
        if (result != null && client.cacheKey != null) {
            client.cache.writeCached(client.cacheKey, result);
        }

        if (client.listener != null) {
            client.listener.onResult(result);
        }
    }

    @Override
    public final void run() {
        Exception err = null;
        HttpResponse response = null;
        // Local result is filled on the worker thread and copied into the field just before
        // posting.
        String result = null;
        // Stays 0 when no response arrives, for example when the connection fails after all
        // retries.
        int code = 0;
        HttpPost httppost = null;
        long begin = System.currentTimeMillis();

        try {
            StringEntity reqEntity = new StringEntity(client.postBody);
            reqEntity.setContentType("application/x-www-form-urlencoded");
            httppost = new HttpPost(client.signedUrl);
            
            httppost.setEntity(reqEntity);
            response = HttpClientProvider.getClient().execute(httppost);
            code = response.getStatusLine().getStatusCode();
            // A non-200 response leaves result null; its body is only drained, which gives the
            // connection back to the shared client's pool.
            if (code == HttpStatus.SC_OK) {
                result = HttpClientProvider.readStream(response.getEntity().getContent());
            } else {
                EntityUtils.consume(response.getEntity());
            }
        } catch (Exception e) {
            // Any failure, including timeouts, is only recorded; the task still reports and
            // delivers a null result.
            err = e;
        }

        long timeUsed = System.currentTimeMillis() - begin;
        // Called for every request, successful or not, with the elapsed milliseconds.
        client.reportResult(timeUsed, code, err);

        Message msg = new Message();
        this.result = result;
        msg.obj = this;
        // Hands the task to the handler's thread, so deliver runs there rather than on this worker
        // thread.
        RequestClient.handler.sendMessage(msg);
    }
}
