/*
 * Binds a ResultList to list rows. It holds the list it was given rather than a copy, so the owner
 * changes the list and then calls notifyDataSetChanged. Each bind also asks ImageLoader for the
 * row's thumbnail at THUMB_SIZE.
 */
package com.vallebex.video.resource;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallebex.video.R;
import com.vallebex.video.VallebexApplication;
import com.vallebex.video.cache.ImageLoader;

/**
 * Rows of a video list: thumbnail, name and summary.
 */
public final class ResultAdapter extends BaseAdapter {
	/** Thumbnail size in pixels, for the rows and for their preloads. */
	public static final int THUMB_SIZE = 96;
	/**
	 * Shared with the page that fills it; read again on each getCount and getView.
	 */
	private final ResultList results;

	public ResultAdapter(ResultList results) {
		this.results = results;
	}

	@Override
	public final int getCount() {
		return results.size();
	}

	@Override
	public final Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		// Inflated with the main activity, since thumbnail loads post back through the view's
		// activity.
		if (view == null)
			view = LayoutInflater.from(VallebexApplication.getInstance().getMainActivity()).inflate(R.layout.resource_item, parent, false);
		// Text is set on every bind because recycled rows move between positions.
		VideoInfo item = results.get(position);
		((TextView) view.findViewById(R.id.tvResourceName)).setText(item.getName());
		((TextView) view.findViewById(R.id.tvResourceSummary)).setText(item.getSummary());
		// Requested on every bind, with the row's own ImageView; VideoInfo.thumbRequestCount
		// tracks these requests so that preloads can skip them.
		ImageLoader.getInstance().requestThumbnail(item, THUMB_SIZE, (ImageView) view.findViewById(R.id.ivResourceThumb));
		return view;
	}
}
