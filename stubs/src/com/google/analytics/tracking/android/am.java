// Stand-in for part of the Google Analytics SDK (not rebuilt): counts which builder calls were used.
package com.google.analytics.tracking.android;

import java.util.EnumMap;
import java.util.Map;

public final class am
{
  private static final am instance = new am();
  private final Map<an, Integer> usage = new EnumMap<an, Integer>(an.class);

  public static am a()
  {
    return instance;
  }

  public synchronized void a(an use)
  {
    Integer count = usage.get(use);
    usage.put(use, count == null ? 1 : count + 1);
  }
}
