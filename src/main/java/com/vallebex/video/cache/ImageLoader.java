/*
 * Single entry point for thumbnails. display serves an image from MemoryCache or hands an
 * ImageLoadTask to a shared ten-thread pool, while addRequest queues VideoInfo items for
 * background preloading to disk. Preloads run through dispatchNext, and each finishing PreloadTask
 * calls it again to start the next queued item.
 */
package com.vallebex.video.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.vallebex.video.R;
import com.vallebex.video.resource.VideoInfo;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
    private static ImageLoader instance = null;
    ArrayList pendingRequests;
    ArrayList activeTasks;
    FileCache fileCache;
    MemoryCache memoryCache;    
    ExecutorService executor;
    
    private ImageLoader() {
    	pendingRequests = new ArrayList();
    	activeTasks = new ArrayList();
    	this.fileCache = FileCache.getInstance();       
    	// Creating MemoryCache here also creates its static map, which its static methods need.
    	this.memoryCache = MemoryCache.getInstance();
    	executor = Executors.newFixedThreadPool(10);
    }
    
    public static ImageLoader getInstance() {
    	if (instance == null) instance = new ImageLoader();
    	return instance;
    }
    
    static String buildKey(int pid, int fid, int size) {
    	// For example, pid 12, fid 3 and size 160 give "12_3_160", which is also the file name in
    	// the disk cache.
    	return String.format("%d_%d_%d", pid, fid, size);
    }
        
    public final void display(int pid, int fid, int size, ImageView imageView) {
    	String key = buildKey(pid, fid, size);
        imageView.setTag(key);
    	Bitmap thumb = MemoryCache.getBitmap(key);
    	if (thumb != null) {
    		imageView.setImageBitmap(thumb);
    	} else {
    		ImageLoadTask task = new ImageLoadTask(this, pid, fid, size, key, imageView);
    		imageView.setImageResource(R.drawable.category_video);
    		executor.submit(task);
    	}
    }
    
    public final void addRequest(VideoInfo request) {   	
    	synchronized (pendingRequests) {
    		pendingRequests.add(request);
    	}
    	dispatchNext();
    }
    
    public final void requestThumbnail(VideoInfo item, int thumbsize, ImageView view) {
    	// The count tells PreloadTask to skip this item, since display already fetches it.
    	item.thumbRequestCount ++;
    	display(item.getPid(), item.getFid(), thumbsize, view);
    }
    
    final void dispatchNext() {
    	synchronized (pendingRequests) {
	    	// Sizes 0 to 3 still admit a task, so at most four preloads are active; each call
	    	// starts at most one.
	    	if (!pendingRequests.isEmpty() && activeTasks.size() <= 3) {
	    		VideoInfo item = (VideoInfo) pendingRequests.get(0);
	    		pendingRequests.remove(0);
	    		PreloadTask t = new PreloadTask(this, item);
	    		activeTasks.add(t);
	    		executor.submit(t);
	    	}
    	}
    }
}
