/*
 * Shows share targets as rows for SharePanel. Each target is a map whose "icon" is a Drawable and
 * whose "appName" is a String, and ShareClickListener reads the same maps through getItem to
 * launch the chosen app.
 */
package com.vallebex.video.player;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallebex.video.R;

import java.util.List;
import java.util.Map;

/**
 * One row per share target: its icon and app name. A null list shows no rows.
 */
final class ShareAdapter extends BaseAdapter {
	final SharePanel panel;
	private final Activity activity;
	private final List<Map<String, Object>> targets;

	ShareAdapter(SharePanel panel, Activity activity, List<Map<String, Object>> targets) {
		this.panel = panel;
		this.activity = activity;
		this.targets = targets;
	}

	@Override
	public final int getCount() {
		return targets == null ? 0 : targets.size();
	}

	@Override
	public final Map<String, Object> getItem(int position) {
		return targets.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		// Reuses a recycled row and inflates share_item only when no row is given.
		if (view == null)
			view = LayoutInflater.from(activity).inflate(R.layout.share_item, parent, false);
		// Rows are filled from the map on every call, because a recycled row still shows its
		// previous target.
		Map<String, Object> target = targets.get(position);
		((ImageView) view.findViewById(R.id.ivShareIcon)).setImageDrawable((Drawable) target.get("icon"));
		((TextView) view.findViewById(R.id.tvShareName)).setText((String) target.get("appName"));
		return view;
	}
}
