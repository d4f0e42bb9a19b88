/*
 * A root page for the "recommend_url" list, titled "Feature"; ResourcePage does all loading,
 * listing and taps.
 */
package com.vallebex.video.browse;

import android.content.Context;

import com.vallebex.video.page.PageType;

/**
 * The server's featured videos.
 */
public final class FeaturePage extends ResourcePage {
	public FeaturePage(Context context) {
		super(context, PageType.RECOMMEND, "Feature", "recommend_url");
	}
}
