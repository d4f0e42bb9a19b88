/*
 * Hides the soft keyboard through Utils whenever the sliding menu it is registered on reports
 * opening.
 */
package com.vallebex.video;

import com.vallebex.video.support.Utils;
import com.vallebex.video.thirdlib.slidingmenu.OnOpenListener;

final class KeyboardHider
  implements OnOpenListener
{
  final MainActivity activity;

  KeyboardHider(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onOpen()
  {
    Utils.hideKeyboard(this.activity);
  }
}
