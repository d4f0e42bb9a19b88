// Stand-in for part of the Google Analytics SDK (not rebuilt): counts which builder calls were used.
package com.google.analytics.tracking.android;

import java.util.EnumMap;
import java.util.Map;

public final class GAUsage
{
  /** The builder calls it counts. */
  public enum Field
  {
    CONSTRUCT_APP_VIEW,
    CONSTRUCT_EVENT,
    MAP_BUILDER_SET
  }

  private static final GAUsage instance = new GAUsage();
  private final Map<Field, Integer> usage = new EnumMap<Field, Integer>(Field.class);

  public static GAUsage getInstance()
  {
    return instance;
  }

  public synchronized void setUsage(Field use)
  {
    Integer count = usage.get(use);
    usage.put(use, count == null ? 1 : count + 1);
  }
}
