/*
 * Runs on the client's handler thread, casting each message's object to a VideoTask and merging it
 * through handleTaskUpdate.
 */
package com.vallebex.video.download;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {
    final DownloadClient client;

    UpdateHandler(DownloadClient client) {
        this.client = client;
    }

    public final void handleMessage(Message msg) {
        VideoTask task = (VideoTask) msg.obj;
        client.handleTaskUpdate(task);
    }
}
