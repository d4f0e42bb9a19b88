/*
 * Loads one thumbnail for an ImageView on a pool thread. It decodes the disk-cached file if
 * present; otherwise it POSTs the request to the resource URL, saves the body to that file and
 * decodes it. The result goes into MemoryCache, and a ViewUpdater is posted to the UI thread to
 * show it. The view's tag, set to the key, lets both this task and the updater detect that the
 * view has since been bound to another image.
 */
package com.vallebex.video.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.vallebex.video.net.HttpClientProvider;
import com.vallebex.video.support.Analytics;
import com.vallebex.video.support.QueryParams;
import com.vallebex.video.support.Settings;
import com.vallebex.video.support.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

final class ImageLoadTask implements Runnable {
    final ImageLoader loader;
    WeakReference viewRef;
    public int pid;
    public int fid;
    public int size;
    Bitmap bitmap;
    public String key;
    
    /**
     * Holds the view only weakly so a queued task does not keep a discarded view alive.
     */
    public ImageLoadTask(ImageLoader loader, int pid, int fid, int size, String key, ImageView view) {
    	this.loader = loader;
    	this.fid = fid;
    	this.pid = pid;
    	this.size = size;
    	this.key = key;
        view.setTag(key);
    	this.viewRef = new WeakReference(view);
    }
    
    private static Bitmap decodeFile(File f) {
        Bitmap thumbnail = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            FileInputStream is = new FileInputStream(f);
            thumbnail = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {}
        return thumbnail;
    }
    
    final boolean isStale() {
        boolean stale = true;
        ImageView view = (ImageView) viewRef.get();
        if (view != null) {
    	    // Tags are compared by identity. Each display call builds a new key string, so
    	    // rebinding the view, even to the same image, makes this task stale.
    	    stale = view.getTag() != key;
    	} 
    	return stale;
    }
    
	@Override
	public final void run() {
		// Skipping a stale task avoids disk and network work for a view that now shows something
		// else.
		if (isStale()) return;
		File f = loader.fileCache.getFile(key);
		bitmap = decodeFile(f);
		if (bitmap == null) {
			String retmsg = "";
			int retcode = 200;
	    	long t1 = System.currentTimeMillis();
	    	QueryParams params = new QueryParams();
	    	params.put("pid", pid);
	    	params.put("fid", fid);
	    	params.put("type", "thumb");
	    	params.put("size", size);
			Log.w("ImageLoader", "net load =" + key);
			// Identifies the device by cid when that setting exists, otherwise by iei.
			if (Settings.getSetting("cid") != null) {
				params.putFromSettings("net", "cid", "ver");
			} else {
				params.putFromSettings("net", "iei", "ver");
			}
			String query = params.toSecureQuery();
			try {
				StringEntity entity = new StringEntity(query);
				entity.setContentType("application/x-www-form-urlencoded");
				HttpPost httpost = new HttpPost(Settings.getSetting("res_url"));
				httpost.setEntity(entity);
				HttpResponse response = HttpClientProvider.getClient().execute(httpost);
				retcode = response.getStatusLine().getStatusCode();
				if (retcode == HttpStatus.SC_OK) {
					InputStream is = response.getEntity().getContent();
					OutputStream os = new FileOutputStream(f);
					Utils.copyStream(is, os);
					os.close();
					bitmap = decodeFile(f);
					t1 = System.currentTimeMillis() - t1;
					float sec = t1 / 1000.0f;
					Log.w("ImageLoader", "useTime:" + sec
								+ " flen=" + f.length());
				} else {
					EntityUtils.consume(response.getEntity());
					t1 = System.currentTimeMillis() - t1;
					Log.w("ImageLoader", "http-code:" + retcode);
				}
			} catch (UnsupportedEncodingException e) {
				t1 = System.currentTimeMillis() - t1;
				// Codes 7001 to 7004 are local categories for failures that produced no HTTP
				// status, and are passed to the analytics log as the result code.
				retcode = 7001;
				retmsg = e.toString();
				Log.w("ImageLoader", "Exception:" + (t1 / 1000f) + " msg:" + retmsg);
			} catch (ClientProtocolException e) {
				t1 = System.currentTimeMillis() - t1;
				Throwable cause = e.getCause();
				if (cause != null) {
					retcode = 7002;
					retmsg = cause.getMessage();
				} else {
					retcode = 7003;
					retmsg = e.toString();
				}
				Log.w("ImageLoader", "Exception:" + (t1 / 1000f) + " msg:" + retmsg);
			} catch (IOException e) {
				// A copy cut short leaves no partial file for the next load to take as cached.
				f.delete();
				t1 = System.currentTimeMillis() - t1;
				retcode = 7004;
				retmsg = e.toString();
				Log.w("ImageLoader", "Exception:" + (t1 / 1000f) + " msg:" + retmsg);
			} finally {
				// Runs only on the network path, so loads served from the disk file are not
				// reported.
				Analytics.getInstance().logPlayback(pid, fid, (int)t1, size, retcode, retmsg);
			}
		}
		if (bitmap != null) MemoryCache.putBitmap(key, bitmap);
		ImageView iv = (ImageView) viewRef.get();
		if (iv != null) {
			// The view's context is cast to Activity, so views must belong to an Activity. The
			// updater is posted even when bitmap is null so that the placeholder gets set.
			Activity activity = (Activity) iv.getContext();
			activity.runOnUiThread(new ViewUpdater(this));
		}
	}
}
