/*
 * Runs after each adapter data change. With no rows, it shows the empty-list panel, with guidance
 * text chosen by whether the done tab is shown; otherwise it hides the panel.
 */
package com.vallebex.video.download;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.TextView;

import com.vallebex.video.R;

final class EmptyStateObserver extends DataSetObserver {
    final DownloadPage page;

    EmptyStateObserver(DownloadPage page) {
        this.page = page;
    }

    public final void onChanged() {
        if (page.adapter.getCount() <= 0) {
            page.findView(R.id.layoutEmptyVideos).setVisibility(View.VISIBLE);
            TextView textView = (TextView) page.findView(R.id.EmptyVideostextGuidance);
            if (page.client.showDone) {
                textView.setText(R.string.empty_downloaded_video);
            } else {
                textView.setText(R.string.empty_downloading_video);
            }
        } else {
            page.findView(R.id.layoutEmptyVideos).setVisibility(View.GONE);
        }
    }
}
