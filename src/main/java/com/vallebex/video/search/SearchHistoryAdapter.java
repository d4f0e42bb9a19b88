/*
 * Keeps search keywords in memory for a list. addSearch inserts at index 0 and refreshes the list,
 * and getHistoryItem gives the keyword of a tapped row.
 */
package com.vallebex.video.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallebex.video.VallebexApplication;

import java.util.ArrayList;

/**
 * The keywords searched in this run, newest first, each once.
 */
final class SearchHistoryAdapter extends BaseAdapter
{
	private final ArrayList<String> history = new ArrayList<String>();

	/**
	 * A repeated keyword moves to the top; an empty one is not kept.
	 */
	final void addSearch(String keyword)
	{
		// The keyword must not be null, because the length check would throw.
		if (keyword.length() > 0)
		{
			// remove(Object) drops the earlier copy by equals, so "cat" searched twice ends up
			// once, at index 0.
			history.remove(keyword);
			history.add(0, keyword);
			notifyDataSetChanged();
		}
	}

	final String getHistoryItem(int position)
	{
		return history.get(position);
	}

	@Override
	public final int getCount()
	{
		return history.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return history.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// Rows use the platform's simple_list_item_1, whose root is a TextView; the cast below
		// relies on that.
		if (convertView == null)
			convertView = LayoutInflater.from(VallebexApplication.getInstance().getMainActivity()).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView).setText(history.get(position));
		return convertView;
	}
}
