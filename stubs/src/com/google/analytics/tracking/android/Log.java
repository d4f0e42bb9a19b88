// Stand-in for part of the Google Analytics SDK (not rebuilt): its warning log.
package com.google.analytics.tracking.android;

public final class Log
{
  public static void w(String message)
  {
    android.util.Log.w("GAV3", message);
  }
}
