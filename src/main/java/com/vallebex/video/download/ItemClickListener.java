package com.vallebex.video.download;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadPage page;

    ItemClickListener(DownloadPage page) {
        this.page = page;
    }

    /**
     * Rows open only outside selection mode; in selection mode this listener ignores taps.
     */
    public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (!page.isSelectionMode()) {
            VideoTask task = (VideoTask) page.adapter.getItem(arg2);
            page.openTask(task);
        }
    }
}
