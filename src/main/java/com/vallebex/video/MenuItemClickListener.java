/*
 * Maps side-menu rows to actions by position, matching the order of buildMenuItems. Rows 0 to 3
 * show a page as root and then close the menu, while row 4 opens the share popup anchored to a
 * view from the activity's layout and leaves the menu as it is.
 */
package com.vallebex.video;

import android.view.View;
import android.widget.AdapterView;

import com.vallebex.video.player.SharePanel;

final class MenuItemClickListener
  implements AdapterView.OnItemClickListener
{
  final MainActivity activity;

  MenuItemClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    switch (position)
    {
    case 0:
      this.activity.getDownloadPage().showAsRoot();
      this.activity.sideMenu.showContent();
      break;
    case 1:
      // Search is tagged with the source "menu" before it becomes root.
      this.activity.openSearch("menu").showAsRoot();
      this.activity.sideMenu.showContent();
      break;
    case 2:
      this.activity.rankPage.showAsRoot();
      this.activity.sideMenu.showContent();
      break;
    case 3:
      this.activity.featurePage.showAsRoot();
      this.activity.sideMenu.showContent();
      break;
    case 4:
      new SharePanel(null, this.activity, this.activity.app).showSharePopup(this.activity.findViewById(R.id.btnTaskListSlideMenu));
      break;
    default:
      break;
    }
  }
}
