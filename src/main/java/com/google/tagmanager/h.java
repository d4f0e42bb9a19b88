package com.google.tagmanager;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

final class h
{
  static Map<String, String> a = new HashMap();

  static void a(Context paramContext, String paramString)
  {
    p.a(paramContext, "gtm_install_referrer", "referrer", paramString);
    // The dummy host and "?" let Uri parse the raw referrer as a query string; e.g. "conv=abc&x=1"
    // gives "abc".
    String str = Uri.parse("http://hostname/?" + paramString).getQueryParameter("conv");
    // Only a non-empty "conv" value is recorded, keyed by that value, both in memory and through
    // p.a.
    if ((str != null) && (str.length() > 0))
    {
      a.put(str, paramString);
      p.a(paramContext, "gtm_click_referrers", str, paramString);
    }
  }
}
