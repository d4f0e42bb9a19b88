/*
 * Stores cached strings and files as one file per key in a directory read from settings. The
 * single instance is created lazily and starts a background sweep that deletes files older than
 * three days. readCached applies its own per-call age limit on top of that sweep.
 */
package com.vallebex.video.cache;

import android.util.Log;

import com.vallebex.video.support.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FileCache {
    private static FileCache instance = null;
    private File cacheDir;
    
    private FileCache() {
    	// The directory is read once here, so later changes to the setting do not move the cache.
    	cacheDir = new File(Settings.getSetting("gPathCatch")); 
        new Thread(new CacheCleaner(this)).start();
    }
    
    public static FileCache getInstance() {
    	if (instance == null) instance = new FileCache();
    	return instance;
    }    

    public final File getFile(String key) {
    	File f = new File(cacheDir, key);
        return f;
    }
    
    public final String readCached(String key, long expireSec) {
    	String cached = null;
    	File f = getFile(key);
        if (f != null && f.exists() && f.isFile()) {
        	long now = System.currentTimeMillis();
        	long age = now - f.lastModified();
        	// A negative expireSec turns off the age check. Age is truncated to whole seconds:
        	// with expireSec 90, a file 90.5 s old gives 90, which is not below 90, so it counts
        	// as expired and null is returned.
        	if (expireSec < 0 || (age / 1000) < expireSec) {
	    		try {
	    	        byte[] content = new byte[1024];
	    	        FileInputStream is = new FileInputStream(f);
	    	        // Bytes are decoded once at the end, so a character split across chunks stays whole.
	    	        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	    	        int count;
	    	        try {
	    	        	while ((count = is.read(content)) != -1) {
	    	        		buffer.write(content, 0, count);
	    	        		content = new byte[1024];
	    	        	}
	    	        } finally {
	    	        	is.close();
	    	        }
	    			cached = buffer.toString();
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
        	}
        }	    		
        return cached;
    }
    
    public final void writeCached(String key, String content) {
    	File f = getFile(key);
        try {
    		// Overwrites any existing file for the key. Failures are only printed, so the caller
    		// cannot tell that the write failed.
    		FileOutputStream os = new FileOutputStream(f, false);
    		try {
    			os.write(content.getBytes());
    			os.flush();
    		} finally {
    			os.close();
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public final void deleteExpired() {
    	long now = System.currentTimeMillis();
    	File[] files = cacheDir.listFiles();
    	for (File f : files) {
    		// The absolute difference is used, so files stamped more than three days in the future
    		// are deleted too; 259200000 ms is 72 hours.
    		long diff = f.lastModified() - now;
    		if (diff < 0) diff = -diff;
    		if (diff > 259200000L) { // 超過三天就砍掉
        		Log.w("FileCache", "delete:" + f.getAbsolutePath());
    			f.delete();
    		}
    	}    	
    }
    
    public final void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) return;
        for (File f : files) f.delete();
    }    
}
