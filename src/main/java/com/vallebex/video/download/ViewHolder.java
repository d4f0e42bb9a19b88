/*
 * Holds the child views of one row, looked up once in VideoTaskAdapter.getView, stored as the
 * row's tag and read back by updateItemView.
 */
package com.vallebex.video.download;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ViewHolder {
	public ImageView thumbnail;
	public TextView title;
	public TextView duration;
	public TextView downloadSize;
	public ProgressBar historyProgress;
	public ImageView lastPlayIcon;
	public ProgressBar downloadProgress;
	public ImageView checkIcon;
	public ImageView playIcon;
	public TextView errorMessage;
	final VideoTaskAdapter adapter;

	ViewHolder(VideoTaskAdapter videoTaskAdapter) {
		adapter = videoTaskAdapter;
	}
}
