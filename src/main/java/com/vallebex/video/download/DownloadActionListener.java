/*
 * Receives a tapped download or play button view together with the VideoTask of its row.
 */
package com.vallebex.video.download;

import android.view.View;

interface DownloadActionListener {
	public void onDownloadAction(final View view, final VideoTask task);
}
