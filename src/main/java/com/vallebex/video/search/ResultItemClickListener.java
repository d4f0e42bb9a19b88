/*
 * On a tap in the results list, stores the row's position on its VideoInfo, hides the keyboard,
 * then binds the item to the tasks page before pushing that page.
 */
package com.vallebex.video.search;

import android.view.View;
import android.widget.AdapterView;

import com.vallebex.video.resource.VideoInfo;
import com.vallebex.video.support.Utils;

final class ResultItemClickListener implements AdapterView.OnItemClickListener
{
	final SearchPage page;

	ResultItemClickListener(SearchPage searchPage)
	{
		page = searchPage;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		VideoInfo info = page.results.get(position);
		info.position = position;
		Utils.hideKeyboardFrom(page.mainActivity, page.searchInput);
		page.mainActivity.getTasksPage().bindTask(info);
		page.mainActivity.getTasksPage().pushPage();
	}
}
