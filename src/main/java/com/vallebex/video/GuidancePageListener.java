/*
 * Ends the guide once the user switches past the last page. A null view while currentPage is the
 * last index finishes the activity, and if guidanceShown is set it first starts MainActivity.
 */
package com.vallebex.video;

import android.content.Intent;
import android.view.View;

import com.vallebex.video.thirdlib.viewflow.ViewSwitchListener;

final class GuidancePageListener
  implements ViewSwitchListener
{
  final BeginnerGuidanceActivity activity;

  GuidancePageListener(BeginnerGuidanceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onSwitched(View view, int position)
  {
    // With six pages the last index is 5, so a switch reporting no view while on page 5 ends the
    // guide.
    if ((view == null) && (this.activity.currentPage == this.activity.adapter.getCount() - 1))
    {
      if (VallebexApplication.getInstance().guidanceShown)
      {
        // Clearing the flag before starting MainActivity means it is started at most once per flag
        // set.
        VallebexApplication.getInstance().guidanceShown = false;
        this.activity.startActivity(new Intent(this.activity, MainActivity.class));
      }
      this.activity.finish();
    }
    this.activity.currentPage = position;
  }
}
