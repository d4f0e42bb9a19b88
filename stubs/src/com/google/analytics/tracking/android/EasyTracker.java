// Stand-in for the Google Analytics SDK's tracker (not rebuilt: nothing is sent anywhere). It keeps
// the hits and the activity starts and stops it is given, and logs them, so a run or a test sees them.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EasyTracker
{
  private static EasyTracker instance;
  public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
  public int activityStarts;
  public int activityStops;

  public static synchronized EasyTracker getInstance(Context context)
  {
    if (instance == null)
      instance = new EasyTracker();
    return instance;
  }

  public void activityStart(Activity activity)
  {
    activityStarts++;
    Log.i("GAV3", "activity start " + activity.getClass().getSimpleName());
  }

  public void activityStop(Activity activity)
  {
    activityStops++;
    Log.i("GAV3", "activity stop");
  }

  public void send(Map<String, String> hit)
  {
    // Keeps and logs the hit, unlike the real Google Analytics tracker, which dispatches each hit
    // to Google Analytics.
    hits.add(hit);
    Log.i("GAV3", "hit " + hit);
  }
}
