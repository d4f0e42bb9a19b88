/*
 * Loads one server list into a scrolling list and opens the task page for a tapped video. onEnter
 * starts a RequestClient only when the list is empty and no request is out, and shows the wait
 * view. onResult hides the wait view, parses the "data" array into VideoInfo items, queues each
 * thumbnail with ImageLoader and refreshes the adapter. The page and its ResultAdapter share
 * results, so changes to it show after notifyDataSetChanged.
 */
package com.vallebex.video.browse;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallebex.video.R;
import com.vallebex.video.cache.ImageLoader;
import com.vallebex.video.net.RequestClient;
import com.vallebex.video.net.ResponseCallback;
import com.vallebex.video.page.BasePage;
import com.vallebex.video.page.PageType;
import com.vallebex.video.resource.ResultAdapter;
import com.vallebex.video.resource.ResultList;
import com.vallebex.video.resource.VideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A root page listing the videos of one server list. The list is asked for when the page is shown
 * and still empty; answers are cached for a day, so the guidance's warm-up answer is reused.
 */
class ResourcePage extends BasePage implements ResponseCallback, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Key naming the server list, handed to RequestClient on each load.
	 */
	private final String urlKey;
	private final ResultList results = new ResultList();
	private final ResultAdapter adapter = new ResultAdapter(results);
	private final View waitView;
	/**
	 * Set while a request is out, so entering the page again does not start a second one.
	 */
	private boolean loading = false;

	ResourcePage(Context context, PageType type, String title, String urlKey) {
		super(context, R.layout.page_resource);
		this.pageType = type;
		this.title = title;
		this.urlKey = urlKey;
		((TextView) findView(R.id.tvResourceTitle)).setText(title);
		findView(R.id.btnResourceSlideMenu).setOnClickListener(this);
		waitView = findView(R.id.layoutResourceWait);
		ListView list = (ListView) findView(R.id.lvResourceList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public final void onEnter() {
		if (results.isEmpty() && !loading) {
			loading = true;
			waitView.setVisibility(View.VISIBLE);
			new RequestClient(this, 86400L, urlKey).execute();
		}
	}

	@Override
	public final void onResult(String response) {
		loading = false;
		waitView.setVisibility(View.GONE);
		try {
			JSONArray data = new JSONObject(response).getJSONArray("data");
			// Cleared only once the "data" array has been read, so an answer without it leaves the
			// shown rows as they were.
			results.clear();
			for (int i = 0; i < data.length(); i++) {
				VideoInfo item = new VideoInfo(data.getJSONObject(i));
				// Preloads use the same size the rows ask for, so the cached thumbnail matches
				// what getView requests.
				item.thumbSize = ResultAdapter.THUMB_SIZE;
				results.add(item);
				ImageLoader.getInstance().addRequest(item);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			// A null answer (network error) fails the parse too.
			Toast.makeText(context, R.string.error_network, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes results directly, because the adapter shows the items in list
		// order.
		VideoInfo item = results.get(position);
		// Recorded on the item; Analytics.logVideoItem writes this value into its log line.
		item.position = position;
		mainActivity.getTasksPage().bindTask(item);
		mainActivity.getTasksPage().pushPage();
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.btnResourceSlideMenu) {
			mainActivity.getSlidingMenu().toggle();
		}
	}
}
