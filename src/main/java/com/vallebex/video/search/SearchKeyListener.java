/*
 * Starts a search when Enter is pressed in the search field, using its current text in HANDWRITE
 * mode, and then adds that text to history.
 */
package com.vallebex.video.search;

import android.view.KeyEvent;
import android.view.View;

import com.vallebex.video.R;

final class SearchKeyListener implements View.OnKeyListener
{
	final SearchPage page;

	SearchKeyListener(SearchPage searchPage)
	{
		page = searchPage;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event)
	{
	    boolean processed = false;
	    // Enter is consumed on every action except key-up, so the search runs on key-down; on a
	    // view other than editTextSearch it is consumed without searching.
	    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() != KeyEvent.ACTION_UP))
	    {
	        processed = true;
	        if (v.getId() == R.id.editTextSearch)
	        {
	            String keyword = page.searchInput.getText().toString();
	            page.startSearch(keyword, SearchMode.HANDWRITE);
	            page.historyAdapter.addSearch(keyword);
	        }
	    }
	    return processed;
	}
}
