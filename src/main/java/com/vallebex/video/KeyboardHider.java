package com.vallebex.video;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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
    // With no focused view there is no window token, so nothing is hidden.
    View focused = this.activity.getCurrentFocus();
    if (focused != null)
    {
      InputMethodManager inputManager = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      // The keyboard is hidden only if the input method service is available.
      if (inputManager != null)
        inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }
  }
}
