/*
 * Opens the tapped task through DownloadPage.openTask, but only outside selection mode; in
 * selection mode this listener ignores row taps.
 */
package com.vallebex.video.download;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadPage page;

    ItemClickListener(DownloadPage page) {
        this.page = page;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!page.isSelectionMode()) {
            VideoTask task = (VideoTask) page.adapter.getItem(position);
            page.openTask(task);
        }
    }
}
