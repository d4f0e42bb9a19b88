/*
 * Receives task updates from the download service, possibly on a binder thread, and posts each
 * task to the client's handler for handleTaskUpdate.
 */
package com.vallebex.video.download;

import android.os.Message;

import com.vallebex.video.download.service.DownloadCallbackStub;

final class ServiceCallback extends DownloadCallbackStub {
    final DownloadClient client;

    ServiceCallback(DownloadClient client) {
        this.client = client;
    }

    public final void onTaskUpdated(VideoTask task) {
        Message msg = new Message();
        msg.obj = task;
        client.handler.sendMessage(msg);
    }
}
