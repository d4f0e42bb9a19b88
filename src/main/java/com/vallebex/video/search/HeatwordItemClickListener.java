/*
 * On a tap in the heat-word list, records the word in search history and then searches for it in
 * HEATWORD mode, which makes requestPage send hid 0 and tag rf with ".search_hot".
 */
package com.vallebex.video.search;

import android.view.View;
import android.widget.AdapterView;

final class HeatwordItemClickListener implements AdapterView.OnItemClickListener
{
	final SearchPage page;

	HeatwordItemClickListener(SearchPage searchPage)
	{
		page = searchPage;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		String keyword = page.heatwordAdapter.getHeatword(position);
        page.historyAdapter.addSearch(keyword);
        page.startSearch(keyword, SearchMode.HEATWORD);
	}
}
