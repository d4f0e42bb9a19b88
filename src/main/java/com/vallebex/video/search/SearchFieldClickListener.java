/*
 * Tapping the search field switches the list to search history; showHistory does nothing if it is
 * already shown.
 */
package com.vallebex.video.search;

import android.view.View;

final class SearchFieldClickListener implements View.OnClickListener
{
	final SearchPage page;

	SearchFieldClickListener(SearchPage searchPage)
	{
		page = searchPage;
	}

	@Override
	public final void onClick(View v)
	{
		page.showHistory();
	}
}
