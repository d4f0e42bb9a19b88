/*
 * Stores an install referrer string: the whole string is always saved under
 * "gtm_install_referrer", and when its query has a non-empty "conv" parameter it is also kept in
 * memory and saved under "gtm_click_referrers", keyed by that value.
 */
package com.google.tagmanager;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

final class InstallReferrerUtil
{
  /**
   * Maps a conversion id to its full referrer; a later referrer with the same id replaces the
   * earlier one.
   */
  static Map<String, String> clickReferrers = new HashMap();

  static void saveInstallReferrer(Context context, String referrer)
  {
    SharedPreferencesUtil.saveAsync(context, "gtm_install_referrer", "referrer", referrer);
    // The dummy host and "?" let Uri parse the raw referrer as a query string; e.g. "conv=abc&x=1"
    // gives "abc".
    String conversionId = Uri.parse("http://hostname/?" + referrer).getQueryParameter("conv");
    // Only a non-empty "conv" value is recorded, keyed by that value, both in memory and through
    // SharedPreferencesUtil.saveAsync.
    if ((conversionId != null) && (conversionId.length() > 0))
    {
      clickReferrers.put(conversionId, referrer);
      SharedPreferencesUtil.saveAsync(context, "gtm_click_referrers", conversionId, referrer);
    }
  }
}
