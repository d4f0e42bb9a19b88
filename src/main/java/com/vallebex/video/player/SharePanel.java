/*
 * Offers the current video for sharing through other apps. showSharePopup lists the activities
 * that accept a plain-text ACTION_SEND, minus two skipped packages, in a popup on the right edge.
 * Each list entry is a map with pkgName, clsName, appName and icon keys; ShareAdapter displays
 * these, and ShareClickListener gets the same adapter to act on a picked entry. buildShareUrl
 * builds the link from the share_url setting followed by path segments for the video's pid, its
 * fid and the cid setting.
 */
package com.vallebex.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vallebex.video.R;
import com.vallebex.video.VallebexApplication;
import com.vallebex.video.download.VideoTask;
import com.vallebex.video.support.QueryParams;
import com.vallebex.video.support.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SharePanel {
	private VallebexApplication app;
	VideoTask task;
	Activity activity;

	public SharePanel(VideoTask t, Activity act, VallebexApplication application) {
		task = t;
		activity = act;
		app = application;
	}
    
	final String buildShareUrl(){
		QueryParams params = new QueryParams();
		params.put("p", task.video.pid);
		params.put("f", task.video.fid);
		params.put("c", Settings.getSetting("cid"));
		// The segments are appended to share_url as they are, with no separator added here.
		String query = params.toPathSegments();
		return Settings.getSetting("share_url") + query;
	}
	
	public final void showSharePopup(View parent){
		View view = LayoutInflater.from(activity).inflate(R.layout.player_share, null);
		ListView list=(ListView)view.findViewById(R.id.share_list);
		List<Map<String, Object>> targets = new ArrayList<Map<String, Object>>();
		PackageManager pm=activity.getPackageManager();
		List<ResolveInfo> resolveInfos = getShareApps(activity, new ArrayList<PackageInfo>());
		// If the query returns null, targets is set to null and handed to the adapter as it is.
		if (null != resolveInfos) {
			for (ResolveInfo reInfo : resolveInfos) {
				String pkgName = reInfo.activityInfo.packageName; 
				String clsName = reInfo.activityInfo.name; 
				if (pkgName.equals("com.android.bluetooth")) {
					continue;
				}
				
				if (pkgName.equals("com.facebook.katana")) {
					continue;
				}

				String labelName = reInfo.loadLabel(pm).toString();
				Drawable icon = reInfo.loadIcon(pm);
				HashMap <String, Object> target = new HashMap<String, Object>();
				target.put("pkgName", pkgName);
				target.put("clsName", clsName);
				target.put("appName", labelName);
				target.put("icon", icon);
				targets.add(target);
     	    }
		} else {
			targets = null;
		}
		ShareAdapter adapter= new ShareAdapter(this, activity, targets);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ShareClickListener(this, adapter));
		
		// The popup fills the full height, and its width is set just below.
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The width comes from the stored "h" setting: half of it (1080 gives 540), or a flat 200
		// when the value is 320 or less.
		int w =Settings.getInt("h");
		if(w<=320)
			popupWindow.setWidth(200);
		else
			popupWindow.setWidth(w / 2);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.bk_popup));
		
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
	}
	

	private List<ResolveInfo> getShareApps(Context context, List<PackageInfo> resolvedApps) {
		List<ResolveInfo> mApps;
		Intent intent = new Intent(Intent.ACTION_SEND, null);   
		intent.addCategory(Intent.CATEGORY_DEFAULT);   
		intent.setType("text/plain");   
		// Flag 0 adds no extra filtering to the query, and a null result is passed back as null.
		mApps = context.getPackageManager().queryIntentActivities(intent,   
				0);   
		if (null == mApps) { 
			return null;
		}
		return mApps;
	}
}
