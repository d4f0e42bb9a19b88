package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder
{
  private Map a = new HashMap();

  public static MapBuilder createAppView()
  {
    GAUsage.getInstance().setUsage(GAUsage.Field.CONSTRUCT_APP_VIEW);
    MapBuilder localMapBuilder = new MapBuilder();
    localMapBuilder.set("&t", "appview");
    return localMapBuilder;
  }

  public static MapBuilder createEvent(String paramString1, String paramString2, String paramString3)
  {
    GAUsage.getInstance().setUsage(GAUsage.Field.CONSTRUCT_EVENT);
    MapBuilder localMapBuilder = new MapBuilder();
    localMapBuilder.set("&t", "event");
    localMapBuilder.set("&ec", paramString1);
    localMapBuilder.set("&ea", paramString2);
    localMapBuilder.set("&el", paramString3);
    // Stores the key with a null value; HashMap allows null values, so "&ev" is present but null.
    localMapBuilder.set("&ev", null);
    return localMapBuilder;
  }

  /**
   * Returns a copy, so later set() calls on this builder do not change maps already built.
   */
  public final Map build()
  {
    return new HashMap(this.a);
  }

  public final MapBuilder set(String paramString1, String paramString2)
  {
    // A null key is logged and skipped rather than stored, and the builder is still returned so
    // chained calls continue.
    GAUsage.getInstance().setUsage(GAUsage.Field.MAP_BUILDER_SET);
    if (paramString1 != null)
      this.a.put(paramString1, paramString2);
    else
      Log.w(" MapBuilder.set() called with a null paramName.");
    return this;
  }
}
