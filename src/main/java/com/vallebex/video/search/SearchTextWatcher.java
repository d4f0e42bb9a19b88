/*
 * Keeps the list in step with the search field: any text shows history and an empty field shows
 * heat words.
 */
package com.vallebex.video.search;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher
{
	final SearchPage page;
	
	SearchTextWatcher(SearchPage searchPage)
	{
		page = searchPage;
	}
	
	@Override
	public final void afterTextChanged(Editable s)
	{
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Also fires on setText, so startSearch and onEnter trigger this switch too.
		int length = s.length();
		if (length > 0)
			page.showHistory();
		else
			page.showHeatwords();
	}
}
