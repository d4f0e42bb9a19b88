/*
 * On a tap, builds a plain-text ACTION_SEND intent aimed at the tapped target's "pkgName" and
 * "clsName" and starts it from the panel's activity. The text depends on whether the panel has a
 * task.
 */
package com.vallebex.video.player;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.vallebex.video.support.Settings;

import java.util.Map;

/**
 * Sends the share text to the chosen target: the video's title and share link, or without a video
 * the app's "share_url" link.
 */
final class ShareClickListener implements AdapterView.OnItemClickListener {
	final SharePanel panel;
	final ShareAdapter adapter;

	ShareClickListener(SharePanel panel, ShareAdapter adapter) {
		this.panel = panel;
		this.adapter = adapter;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> target = adapter.getItem(position);
		// With a task, e.g. a video titled "Clip", the text is "Clip " followed by the URL from
		// buildShareUrl.
		String text = panel.task == null ? Settings.getSetting("share_url")
				: panel.task.video.title + " " + panel.buildShareUrl();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Naming the class sends the intent straight to that app, with no chooser.
		intent.setClassName((String) target.get("pkgName"), (String) target.get("clsName"));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		panel.activity.startActivity(intent);
	}
}
