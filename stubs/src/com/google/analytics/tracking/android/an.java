// Stand-in for part of the Google Analytics SDK (not rebuilt): the builder calls it counts.
package com.google.analytics.tracking.android;

public enum an
{
  CONSTRUCT_APP_VIEW,
  CONSTRUCT_EVENT,
  MAP_BUILDER_SET
}
