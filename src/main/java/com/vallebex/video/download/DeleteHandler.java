/*
 * Runs on the looper of the thread that builds it, the page's click handler; any message deletes
 * the selected tasks, then dismisses the progress dialog.
 */
package com.vallebex.video.download;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class DeleteHandler extends Handler {
    final DownloadPage page;
    final ProgressDialog dialog;

    DeleteHandler(DownloadPage page, ProgressDialog dialog) {
        this.page = page;
        this.dialog = dialog;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        page.client.deleteSelected();
        dialog.dismiss();
    }
}
