package com.vallebex.video.net;

import android.os.Handler;
import android.util.Log;

import com.vallebex.video.cache.FileCache;
import com.vallebex.video.support.Analytics;
import com.vallebex.video.support.QueryParams;
import com.vallebex.video.support.Settings;

/**
 * http post request with optional cache
 */
public final class RequestClient {

    /**
     * Bound to the looper of the thread that first loads this class. Network results are delivered
     * on that thread.
     */
    static Handler handler = new ResponseHandler();
    ResponseCallback listener;
    String postBody;
    FileCache cache;
    /** key to store cache */
    String cacheKey;
    /** url looked up in settings by item */
    String signedUrl;
    /** cache lifetime; if <=0, the cache is not used */
    private long cacheTime;
    private String url;
    public QueryParams params = new QueryParams();

    /**
     * item is both the settings key for the URL and the name written to the logs.
     */
    public RequestClient(ResponseCallback listener, long cacheTime, String item) {
    	url = item;
        this.signedUrl = Settings.getSetting(item);
        this.cache = FileCache.getInstance();
        this.listener = listener;
        this.cacheTime = cacheTime;
    }

    /**
     * Every request is logged and sent to Analytics, including successful ones.
     */
    final void reportResult(long timeUsed, int code, Exception ex) {
    	String url = this.url;

        if (ex != null) {
            Log.w("RequestClient", "url[" + url + "]timeused[" + timeUsed + "] code=[" + code + "]msg:" + ex.toString());
        } else {
            Log.w("RequestClient", "url[" + url + "]timeused[" + timeUsed + "] code[" + code + "]");
        }

        // system report
        String msg = ex != null ? ex.toString() : "";
        Analytics.getInstance().logRequestError(url, (int)timeUsed, code, msg);
    }

    /**
     * Drops the listener, so a result that arrives later is not delivered.
     */
    public final void cancel() {
        listener = null;
    }

    public final void execute() {
        // use cache
        if (cacheTime > 0) {
            // The key hashes the URL plus params before ver/net and the id are added, so those
            // fields do not change the key.
            cacheKey = String.valueOf((signedUrl + params.toString()).hashCode());
            // A null read falls through to the network request.
            String ret = cache.readCached(cacheKey, cacheTime);
            if (ret != null) {
                // A cache hit calls the listener at once on the calling thread. Network results
                // arrive later through the handler.
                if (this.listener != null) {
                    listener.onResult(ret);
                }
                return;
            }
        }

        // identify the client by cid if known, otherwise by iei
        if (Settings.getSetting("cid") != null) {
            params.putFromSettings("ver", "net", "cid");
        } else {
            params.putFromSettings("ver", "net", "iei");
        }

        // Built after the id params are added, so they are part of the body.
        this.postBody = params.toSecureQuery();
        RequestTask task = new RequestTask(this);
        // Each request gets its own thread, and the result comes back through handler.
        new Thread(task).start();
    }
}
