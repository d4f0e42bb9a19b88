/*
 * Starts one non-daemon ServerListenerThread the first time start is called, then sleeps the
 * calling thread 100 ms before returning; the started flag makes every later call do nothing.
 */
package com.vallebex.video.player;

import android.util.Log;

import java.io.IOException;

public final class LocalHttpServer {
	static long videoSize = 0;   
	private boolean started = false; 
	private Thread listenerThread = null;
	
	static void logWarning(String msg){
		Log.w("LocalHttpServer", msg);
	}
	
	public final void start(){

		if (!started){
			try {
				listenerThread = new ServerListenerThread();
				listenerThread.setDaemon(false);
				listenerThread.start();			
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				Log.w("LocalHttpServer","init RequestListenerThread exit: " + ex.getMessage());
			} 
			started = true;
		}
	}
}
