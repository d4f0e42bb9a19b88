/*
 * Feeds a ListView the heat words, numbered by rank. loadHeatwords sends a request whose
 * HeatwordCallback appends the parsed words to heatwords and notifies this adapter, so the list
 * stays empty until a response arrives.
 */
package com.vallebex.video.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallebex.video.MainActivity;
import com.vallebex.video.R;
import com.vallebex.video.VallebexApplication;
import com.vallebex.video.net.RequestClient;

import java.util.ArrayList;
import java.util.List;

public final class HeatwordAdapter extends BaseAdapter
{
	/**
	 * Untyped list of String; getHeatword and getView cast each element back.
	 */
	List heatwords;
	VallebexApplication app;
	MainActivity activity;
	
	public HeatwordAdapter()
	{
		heatwords = new ArrayList();
		app = VallebexApplication.getInstance();
		activity = app.getMainActivity();
	}
	public final String getHeatword(int position)
	{
		return (String) heatwords.get(position);
	}
	
	/**
	 * The callback appends and never clears, so each completed call adds a full response's words
	 * onto those already listed.
	 */
	final void loadHeatwords()
	{
		RequestClient request = new RequestClient(new HeatwordCallback(this), 86400L, "heatword_url");
		request.execute();
	}

	@Override
	public final int getCount()
	{
		return heatwords.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return heatwords.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is not reused; every call inflates a new row.
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.seacrh_heatword_item, null);

		TextView rankView = (TextView) view.findViewById(R.id.rank_row);
		TextView textView = (TextView) view.findViewById(R.id.text_row);
		textView.setText((String) heatwords.get(position));
		// Ranks are one-based: position 0 shows "1".
		rankView.setText("" + (position + 1));
		
		rankView.setTag(Integer.valueOf(position));
		textView.setTag(Integer.valueOf(position));
		
	    // Positions 0 to 2, ranks 1 to 3, are drawn in the highlight colour at size 21; the other
	    // rows keep the layout's style.
	    if (position < 3)
	    {
	        rankView.setTextColor(0xFFE61A6B);
	        textView.setTextColor(0xFFE61A6B);
	        rankView.setTextSize(21);
	        textView.setTextSize(21);
	    }
	    return view;
	}
}
