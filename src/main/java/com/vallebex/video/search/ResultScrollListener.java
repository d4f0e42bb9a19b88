/*
 * Loads further result pages as the list is scrolled near its end, and tells the user when all
 * totalCount results are loaded and the last one is in view.
 */
package com.vallebex.video.search;

import android.widget.AbsListView;
import android.widget.Toast;

final class ResultScrollListener implements AbsListView.OnScrollListener
{
	final SearchPage page;

	ResultScrollListener(SearchPage searchPage)
	{
		page = searchPage;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	    // Near the end means the last visible row is within three of the last loaded one. Example:
	    // pageSize 12, 24 rows loaded, totalCount 50, rows 20 to 23 visible: 24 >= 21, so
	    // requestPage(24 / 12 + 1) asks for page 3; requestPage ignores repeat calls while
	    // loading.
	    boolean nearEndOfList = firstVisibleItem + visibleItemCount >= totalItemCount - 3;
		if (nearEndOfList && totalItemCount < page.totalCount)
		{
	        int pageNo = totalItemCount / page.pageSize;
	        page.requestPage(pageNo + 1, false);
		}
	    else if (totalItemCount >= page.totalCount && page.keyword.length() > 0 && page.totalCount > 0)
		{
	        // The toast shows on each onScroll call while the last row is visible.
	        boolean reachEndOfList = firstVisibleItem + visibleItemCount >= totalItemCount;
		    if (reachEndOfList)
		        Toast.makeText(page.mainActivity, "The above is all the result.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public final void onScrollStateChanged(AbsListView view, int state)
	{
	}
}
