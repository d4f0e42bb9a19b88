/*
 * Process-wide map from key to softly referenced bitmaps, shared by image-loading threads and the
 * UI thread.
 */
package com.vallebex.video.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MemoryCache {
    private static MemoryCache instance = null;
    private static Map cache;
    
    private MemoryCache() {
    	cache=Collections.synchronizedMap(new HashMap());
    }
    
    public static MemoryCache getInstance() {
    	if (instance == null) instance = new MemoryCache();
    	return instance;
    }
    
    public final static Bitmap getBitmap(String key) {
        // May return null for a present key once the collector has cleared the soft reference;
        // such entries stay in the map.
        return !cache.containsKey(key) ? null : (Bitmap)((SoftReference)cache.get(key)).get();
    }

    public final static void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, new SoftReference(bitmap));
    }			
}
