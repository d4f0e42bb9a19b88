/*
 * Downloads one queued item's thumbnail into the disk cache without decoding it, then frees its
 * slot in ImageLoader and starts the next queued preload. Items already requested for display or
 * already on disk are skipped, but the slot is still released.
 */
package com.vallebex.video.cache;

import android.util.Log;

import com.vallebex.video.resource.VideoInfo;
import com.vallebex.video.net.HttpClientProvider;
import com.vallebex.video.support.QueryParams;
import com.vallebex.video.support.Settings;
import com.vallebex.video.support.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

final class PreloadTask implements Runnable {
	final ImageLoader loader;
	VideoInfo item;
	
	PreloadTask(ImageLoader loader, VideoInfo item) {
		this.loader = loader;
		this.item = item;
	}
	
	/**
	 * 攫取數據函數,處理http通信跟數據快取
	 */
	@Override
	public final void run() {
		long t0 = System.currentTimeMillis();
		int pid = item.getPid();
		int fid = item.getFid();
		// Uses the item's own thumbSize, so the file matches a display call only when that call
		// asks for the same size.
		int size = item.thumbSize;
		String key = ImageLoader.buildKey(pid, fid, size);
		File f = loader.fileCache.getFile(key);
		// A nonzero count means display was requested, and that path fetches the image itself.
		if (item.thumbRequestCount == 0 && !f.exists()) {
	    	QueryParams params = new QueryParams();
	    	params.put("pid", pid);
	    	params.put("fid", fid);
	    	params.put("type", "thumb");
	    	params.put("size", size);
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
				int retcode = response.getStatusLine().getStatusCode();
				if (retcode == HttpStatus.SC_OK) {
					InputStream is = response.getEntity().getContent();
					OutputStream os = new FileOutputStream(f);
					Utils.copyStream(is, os);
					os.close();					
				} else {
					EntityUtils.consume(response.getEntity());
				}
			} catch (Exception e) {
				// A copy cut short leaves no partial file to be taken as cached.
				f.delete();
				Log.w("ImageLoader", "per load =" + e.toString());
			}
			long dt = System.currentTimeMillis() - t0;
			Log.w("ImageLoader", "per load[" + dt + "] =" + item.getName());
		}
		// Locks the same object as dispatchNext so this removal and the size check there do not
		// interleave.
		synchronized (loader.pendingRequests) {
			loader.activeTasks.remove(this);
		}
		// Chaining here keeps the queue draining; besides this, only addRequest calls
		// dispatchNext.
		loader.dispatchNext();
	}
}
