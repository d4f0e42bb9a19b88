/*
 * Builds Analytics hit parameter maps. The static factories seed a hit type and its fields through
 * set, which records a usage flag, stores the pair and logs a warning instead when the key is
 * null. build hands out a fresh HashMap copy, so later set calls don't change maps already
 * returned.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder
{
  private Map map = new HashMap();

  public static MapBuilder createAppView()
  {
    GAUsage.getInstance().setUsage(GAUsage.Field.CONSTRUCT_APP_VIEW);
    MapBuilder builder = new MapBuilder();
    builder.set("&t", "appview");
    return builder;
  }

  public static MapBuilder createEvent(String category, String action, String label)
  {
    GAUsage.getInstance().setUsage(GAUsage.Field.CONSTRUCT_EVENT);
    MapBuilder builder = new MapBuilder();
    builder.set("&t", "event");
    builder.set("&ec", category);
    builder.set("&ea", action);
    builder.set("&el", label);
    // set only rejects a null key, so "&ev" is stored with a null value.
    builder.set("&ev", null);
    return builder;
  }

  public final Map build()
  {
    return new HashMap(this.map);
  }

  public final MapBuilder set(String paramName, String paramValue)
  {
    GAUsage.getInstance().setUsage(GAUsage.Field.MAP_BUILDER_SET);
    if (paramName != null)
      this.map.put(paramName, paramValue);
    else
      Log.w(" MapBuilder.set() called with a null paramName.");
    return this;
  }
}
