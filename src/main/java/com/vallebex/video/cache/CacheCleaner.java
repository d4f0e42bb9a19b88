/*
 * Runnable that performs a single expired-file sweep of the given FileCache.
 */
package com.vallebex.video.cache;

final class CacheCleaner implements Runnable {
	final FileCache cache;
	
    CacheCleaner(FileCache cache) {
    	this.cache = cache;
    }

	@Override
	public final void run() {
		cache.deleteExpired();
	}
}
