/*
 * Shows the beginner guide as swipeable pages. onCreate wires a ViewFlow to a GuidanceAdapter, a
 * circle indicator and a GuidancePageListener, then starts three RequestClient fetches. The
 * listener reads currentPage and adapter, so both fields stay package-visible.
 */
package com.vallebex.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.vallebex.video.net.RequestClient;
import com.vallebex.video.thirdlib.viewflow.CircleFlowIndicator;
import com.vallebex.video.thirdlib.viewflow.ViewFlow;

public class BeginnerGuidanceActivity extends Activity
{
  GuidanceAdapter adapter;
  /**
   * -1 means no switch has happened yet; GuidancePageListener stores each new position here and
   * compares it against the last page index.
   */
  int currentPage = -1;
  private ViewFlow viewFlow;

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Forwards configuration changes to the ViewFlow, which onCreate has already assigned.
    this.viewFlow.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(R.string.app_name);
    setContentView(R.layout.guidance_layout);
    this.viewFlow = ((ViewFlow)findViewById(R.id.viewflow));
    this.adapter = new GuidanceAdapter(this, this);
    this.viewFlow.setAdapter(this.adapter);
    this.viewFlow.setFlowIndicator((CircleFlowIndicator)findViewById(R.id.viewflowindic));
    this.viewFlow.setOnViewSwitchListener(new GuidancePageListener(this));
    // Each fetch gets a null first argument, the same 86400 value and a key naming what to fetch;
    // none of them depends on the guide pages.
    new RequestClient(null, 86400L, "recommend_url").execute();
    new RequestClient(null, 86400L, "heatres_url").execute();
    new RequestClient(null, 86400L, "heatword_url").execute();
  }
}
