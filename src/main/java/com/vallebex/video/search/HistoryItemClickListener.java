/*
 * On a tap in the history list, adds the chosen keyword again through addSearch and then searches
 * for it in HISTORY mode, which tags rf with ".search_history".
 */
package com.vallebex.video.search;

import android.view.View;
import android.widget.AdapterView;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener
{
	final SearchPage page;

	HistoryItemClickListener(SearchPage searchPage)
	{
		page = searchPage;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		String keyword = page.historyAdapter.getHistoryItem(position);
		page.historyAdapter.addSearch(keyword);
		page.startSearch(keyword, SearchMode.HISTORY);
	}
}
