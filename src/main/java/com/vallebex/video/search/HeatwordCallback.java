/*
 * Parses the heat-word response, a JSON object whose "data" array holds objects with a string "k",
 * into the adapter's list and then notifies it; any failure is logged and shown as a network error
 * toast.
 */
package com.vallebex.video.search;

import android.widget.Toast;

import com.vallebex.video.R;
import com.vallebex.video.net.ResponseCallback;

import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

final class HeatwordCallback implements ResponseCallback
{
	final HeatwordAdapter adapter;
	
	HeatwordCallback(HeatwordAdapter heatwordAdapter)
	{
		adapter = heatwordAdapter;
	}

	@Override
	public final void onResult(String resp)
	{
        try
        {
			JSONObject jobj = new JSONObject(resp);
			JSONArray jarr = jobj.getJSONArray("data");
	        int length = jarr.length();
	        int i = 0;
	        while (true)
	        {
	            // When i reaches length the adapter is notified once and the method returns; an
	            // empty array still notifies with nothing added.
	            if (i < length)
	            {
	            	String str = ((JSONObject) jarr.get(i)).getString("k");
	            	adapter.heatwords.add(str);
	                i++;               
	            }
	            else
	            {
	            	adapter.notifyDataSetChanged();
	                return;
	            }
	        }
		}
        catch (Exception e)
        {
        	adapter.app.getLogger().log(Level.SEVERE, "", e);
	        Toast.makeText(adapter.activity, R.string.error_network, Toast.LENGTH_LONG).show();
        }
	}
}
