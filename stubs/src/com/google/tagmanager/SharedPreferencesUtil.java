// Stand-in for part of Google Tag Manager (not rebuilt): keeps a value in a SharedPreferences file.
package com.google.tagmanager;

import android.content.Context;

final class SharedPreferencesUtil
{
  static void saveAsync(Context context, String file, String key, String value)
  {
    context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
  }
}
