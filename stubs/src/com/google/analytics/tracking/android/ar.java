// Stand-in for part of the Google Analytics SDK (not rebuilt): its warning log.
package com.google.analytics.tracking.android;

import android.util.Log;

public final class ar
{
  public static void d(String message)
  {
    Log.w("GAV3", message);
  }
}
