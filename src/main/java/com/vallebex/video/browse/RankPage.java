/*
 * A root page for the "heatres_url" list, titled "Rank"; ResourcePage does the loading, listing
 * and taps.
 */
package com.vallebex.video.browse;

import android.content.Context;

import com.vallebex.video.page.PageType;

/**
 * The most downloaded videos; the root page at start.
 */
public final class RankPage extends ResourcePage {
	public RankPage(Context context) {
		super(context, PageType.RANK, "Rank", "heatres_url");
	}
}
