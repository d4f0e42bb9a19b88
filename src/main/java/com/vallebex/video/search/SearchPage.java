/*
 * Runs the search screen, whose one ListView switches between heat words, search history and
 * results, each switch also rewiring the item-click and scroll listeners and the menu buttons.
 * startSearch clears the results and asks for page 1, requestPage builds and sends a request with
 * this page as callback, onResult appends the parsed rows, and ResultScrollListener asks for later
 * pages. The loading flag lets one request run at a time, and the last request is kept so a new
 * search can cancel it.
 */
package com.vallebex.video.search;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.vallebex.video.R;
import com.vallebex.video.resource.ResultAdapter;
import com.vallebex.video.resource.ResultList;
import com.vallebex.video.resource.VideoInfo;
import com.vallebex.video.net.RequestClient;
import com.vallebex.video.net.ResponseCallback;
import com.vallebex.video.page.BasePage;
import com.vallebex.video.page.PageType;
import com.vallebex.video.support.Settings;
import com.vallebex.video.support.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchPage
extends BasePage
implements View.OnClickListener, ResponseCallback
{
	SearchHistoryAdapter historyAdapter;
	HeatwordAdapter heatwordAdapter;
	private ResultAdapter resultAdapter;
	private ListView listView;
    ResultList results;
    EditText searchInput;
    private View waitView;
	/**
	 * Prefix of the rf parameter: "menu" until setSource changes it.
	 */
	String pageSource;
    private SearchMode mode;
    /**
     * True while a request is in flight. requestPage drops calls while it is set, and onResult or
     * a new search clears it.
     */
    private boolean loading;
    /**
     * The last request sent; a new search cancels it.
     */
    private RequestClient request;
    /**
     * Rows per page, sent as ps and also used by ResultScrollListener to work out the next page
     * number.
     */
    int pageSize;
    /**
     * Keyword of the current search, sent as key; empty until the first search with text.
     */
    String keyword;
    /**
     * Result count from the last response's "total"; 0 before any response, and
     * ResultScrollListener compares the loaded rows with it.
     */
    int totalCount;

	/**
	 * listView and resultAdapter are assigned before the closing showHeatwords, since it and
	 * updateMenuButtons read them; the heat-word request is already started during construction.
	 */
	public SearchPage(Context context)
	{
		super(context, R.layout.search_page);
		
		historyAdapter = new SearchHistoryAdapter();
		heatwordAdapter = new HeatwordAdapter();

	    results = null;
		searchInput = null;
		pageSource = "menu";

		loading = false;
		pageSize = 12;
		keyword = "";

		title = "Search";
		pageType = PageType.SEARCH;

	    findView(R.id.btnHeatSlideMenu).setOnClickListener(this);
	    findView(R.id.btnBackMenu).setOnClickListener(this);
	    findView(R.id.imageButton_clearEditText).setOnClickListener(this);

	    heatwordAdapter.loadHeatwords();
        
        waitView=findView(R.id.layoutSearchWait);
        waitView.setVisibility(View.GONE);

        listView = (ListView) findView(R.id.lvResource);

        results = new ResultList();
        resultAdapter = new ResultAdapter(this.results);
        
        searchInput = (EditText) findView(R.id.editTextSearch);
        searchInput.setOnClickListener(new SearchFieldClickListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        showHeatwords();
	}

	/**
	 * Sends a request for one page of results for the current keyword and mode, or does nothing
	 * while another is loading. mode must already be set by startSearch, since a switch on a null
	 * enum throws NullPointerException. hid is 1 when doNotReportHeatword is true, else 0.
	 * Example: pageSource "menu" in HEATWORD mode gives rf "menu.search_hot".
	 */
	final void requestPage(int page, Boolean doNotReportHeatword)
	{
	    if (!loading)
	    {
	        loading = true;
	        
	        RequestClient request = new RequestClient(this, 3600L, "search_url");
	        request.params.put("key", keyword);
	        request.params.put("pn", page);
	        request.params.put("ps", pageSize);
	        request.params.put("w", Settings.getInt("w"));
	        request.params.put("h", Settings.getInt("h"));
	        request.params.put("hid", doNotReportHeatword.booleanValue() ? 1 : 0);

	        String rfString = "";
	        switch (mode)
	        {
	        case HANDWRITE:
	            rfString = pageSource + ".search";
	            break;
	        case HEATWORD:
	            rfString = pageSource + ".search_hot";
	            break;
	        case HISTORY:
	            rfString = pageSource + ".search_history";
	            break;
	        default:
	        	break;

	        }
	        Log.w("PageSearchEx", rfString + "=" + this.keyword);
	        request.params.put("rf", rfString);

	        // The wait view shows only for a first page, when the list is empty; later pages are
	        // appended without it.
	        if (results.isEmpty())
		        waitView.setVisibility(View.VISIBLE);
	        this.request = request;
	        request.execute();
	    }
	}

	/**
	 * The back button replaces the slide-menu button except on a root page that is not showing
	 * results. Example: a root page showing heat words gets the slide-menu button; a page pushed
	 * on top always gets back.
	 */
	private void updateMenuButtons()
	{
		boolean showResults = !(this.isRoot() && !this.isShowingResults());
		if (showResults)
		{
			this.findView(R.id.btnHeatSlideMenu).setVisibility(View.GONE);
			this.findView(R.id.btnBackMenu).setVisibility(View.VISIBLE);
		}
		else
		{
			this.findView(R.id.btnHeatSlideMenu).setVisibility(View.VISIBLE);
			this.findView(R.id.btnBackMenu).setVisibility(View.GONE);
		}
	}
	
	// true while the list shows search results
	private boolean isShowingResults()
	{
		return this.listView.getAdapter() == this.resultAdapter;
	}

	/**
	 * Switching to history also sets the Enter-key listener and drops the scroll listener, so
	 * scrolling history never pages; nothing changes when history is already shown.
	 */
	final void showHistory()
	{
	    if (this.listView.getAdapter() != this.historyAdapter)
	    {
	        this.listView.setAdapter(this.historyAdapter);
	        this.listView.setOnItemClickListener(new HistoryItemClickListener(this));
	        
	        this.searchInput.setOnKeyListener(new SearchKeyListener(this));
	        this.listView.setOnScrollListener(null);
	        this.updateMenuButtons();
	    }
	}

	/**
	 * The keyboard is hidden on every response, but the body runs only while loading is set;
	 * loading is cleared first so the next requestPage is not dropped.
	 */
	@Override
	public final void onResult(String resp)
	{
	    Utils.hideKeyboardFrom(this.mainActivity, this.searchInput);
		if (this.loading)
		{
			this.loading = false;
		    if (resp != null && resp.length() > 0)
		    {
		        try
		        {
					JSONObject jobj = new JSONObject(resp);
					
			        JSONArray videoList = jobj.getJSONArray("data");
			        // totalCount is reset from every response and drives further paging.
			        this.totalCount = jobj.getInt("total");
			        int length = videoList.length();
			        // Rows are appended to those already loaded; only startSearch clears the list.
			        if (length > 0)
			        {
						for (int i = 0; i < length; i++)
				        {
				            JSONObject vobj = (JSONObject) videoList.get(i);
				            VideoInfo vinfo = new VideoInfo(vobj);
				            this.results.add(vinfo);
				        }
				        this.resultAdapter.notifyDataSetChanged();
			        }
			        else
			        {
				        // A later page that comes back empty keeps the earlier rows on screen;
				        // heat words return only when nothing at all is loaded.
				        this.resultAdapter.notifyDataSetChanged();
				        Toast.makeText(this.mainActivity, R.string.search_result_empty, Toast.LENGTH_LONG).show();
				        if (this.results.size() == 0)
				            this.showHeatwords();
				        this.waitView.setVisibility(View.GONE);
			        	return;	// finish
			        }
		        }
		        catch (Exception e)
		        {
		        	// On a parse error the rows added before it stay, and the heat words return
		        	// only when none were added.
		        	Log.w("PageSearchEx", e.toString());
			        if (this.results.size() == 0)
			            this.showHeatwords();
		            Toast.makeText(this.mainActivity, "!2130968625", Toast.LENGTH_LONG).show();
		        }
		        this.waitView.setVisibility(View.GONE);
		    }
		    else
		    {
				Log.w("PageSearchEx", "resp == null || resp.length() < 1");

		        this.waitView.setVisibility(View.GONE);
				if (this.results.size() == 0)
					this.showHeatwords();
			    Toast.makeText(this.mainActivity, R.string.error_network, Toast.LENGTH_SHORT).show();
		    }
		}
	}

	/**
	 * The text is set first because SearchTextWatcher switches the list to history for non-empty
	 * text; the switch to results after it overrides that. An empty keyword only shows the results
	 * view and a toast, leaving earlier results and any request in place. Otherwise the list is
	 * cleared, loading reset so requestPage is not dropped, and page 1 requested; hid is sent as 0
	 * only in HEATWORD mode.
	 */
	public final void startSearch(String keyword, SearchMode mode)
	{
	    this.searchInput.setText(keyword);
	    if (this.listView.getAdapter() != this.resultAdapter)
	    {
	        this.listView.setAdapter(this.resultAdapter);
	        this.listView.setOnItemClickListener(new ResultItemClickListener(this));
	        this.listView.setOnScrollListener(new ResultScrollListener(this));
	        
	        // At root the side menu is turned off while results show; showHeatwords turns it back
	        // on.
	        if (this.isRoot())
		        this.setMenuEnabled(false);
	        this.updateMenuButtons();
	    }
	    if (keyword.length() <= 0)
	    {
	        Toast.makeText(this.mainActivity, R.string.search_field_empty, Toast.LENGTH_LONG).show();
	    }
	    else
	    {
			Utils.hideKeyboardFrom(this.mainActivity, this.searchInput);
	        this.results.clear();
	        this.keyword = keyword;
	        this.mode = mode;
	        boolean notHid = mode != SearchMode.HEATWORD;
	        // A request still loading is dropped, so its rows do not come in under the new keyword.
	        if (this.request != null)
	            this.request.cancel();
	        this.loading = false;
			this.requestPage(1, notHid);
	    }
	}

	/**
	 * Back leaves results for heat words first; only then does a root page fall to BasePage's
	 * handling, while a pushed page goes back.
	 */
	@Override
	public final Boolean onBackPressed()
	{
		Boolean processed;

	    if (this.isShowingResults())
	    {
	        this.showHeatwords();
	        processed = true;
	    }
	    else if (this.isRoot())
	    {
	    	processed = super.onBackPressed();
	    }
	    else
	    {
	        this.goBack(true);
	        processed = true;
	    }

	    return processed;
	}
	
	public final void setSource(String source)
	{
	    this.pageSource = source;
	}

	@Override
	public final void onEnter()
	{
	    // Clearing the field makes SearchTextWatcher show heat words; updateMenuButtons is called
	    // here too because showHeatwords only updates the buttons when it switches adapters.
	    this.searchInput.setText("");
	    this.showHeatwords();
	    this.updateMenuButtons();
	}

	@Override
	public final void onHide()
	{
		Utils.hideKeyboardFrom(this.mainActivity, this.searchInput);
	}

	@Override
	public final void onClick(View v)
	{
	    // Both slide-menu ids hide the keyboard and toggle the sliding menu; back goes through
	    // onBackPressed, and clearing the field lets SearchTextWatcher show heat words.
	    int id = v.getId();
	    if (id == R.id.btnResourceSlideMenu)
	    {
			Utils.hideKeyboardFrom(this.mainActivity, searchInput);
	    	this.mainActivity.getSlidingMenu().toggle();
	    }
	    else if (id == R.id.btnHeatSlideMenu)
	    {
			Utils.hideKeyboardFrom(this.mainActivity, searchInput);
	        this.mainActivity.getSlidingMenu().toggle();
	    }
	    else if (id == R.id.btnBackMenu)
	    {
	    	this.onBackPressed();
	    }
	    else if (id == R.id.imageButton_clearEditText)
	    {
	        this.searchInput.setText("");
	    }
	}

	/**
	 * Removing the scroll listener stops paging while heat words show, and at root the side menu
	 * is turned on again.
	 */
	final void showHeatwords()
	{
	    if (this.listView.getAdapter() != this.heatwordAdapter)
	    {
	        this.listView.setAdapter(this.heatwordAdapter);
	        this.listView.setOnItemClickListener(new HeatwordItemClickListener(this));
	        this.listView.setOnScrollListener(null);
	        if (this.isRoot())
	            this.setMenuEnabled(true);
	        this.updateMenuButtons();
	    }
	}
}
