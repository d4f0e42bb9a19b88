/*
 * Runs on a background thread: waits 100 ms, then sends message 0 to the handler that does the
 * deletion. An interrupted sleep still sends it.
 */
package com.vallebex.video.download;

import android.os.Handler;

final class DeleteRunnable implements Runnable {
    final Handler handler;
    final DownloadPage page;

    DeleteRunnable(DownloadPage p, Handler h) {
        this.page = p;
        this.handler = h;
    }

    public final void run() {
        try {
            Thread.sleep(100);
        } catch (Exception e) { 
        }
        handler.sendEmptyMessage(0);
    }
}
