package com.vallebex.video;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vallebex.video.thirdlib.slidingmenu.OnOpenListener;

final class KeyboardHider
  implements OnOpenListener
{
  final MainActivity activity;

  KeyboardHider(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public final void onOpen()
  {
    // With no focused view there is no window token, so nothing is hidden.
    View localView = this.activity.getCurrentFocus();
    if (localView != null)
    {
      InputMethodManager localInputMethodManager = (InputMethodManager)this.activity.getSystemService("input_method");
      // The keyboard is hidden only if the input method service is available.
      if (localInputMethodManager != null)
        localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
    }
  }
}
