/*
 * Reacts to the exit confirmation shown by MainActivity. Cancel and Back only close the dialog,
 * while Exit logs a launch through Analytics, finishes the activity and then dismisses the dialog.
 */
package com.vallebex.video;

import com.vallebex.video.support.Analytics;
import com.vallebex.video.support.MessageDialog;
import com.vallebex.video.support.MessageDialogListener;

final class ExitDialogListener
  implements MessageDialogListener
{
  final MainActivity activity;

  ExitDialogListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(MessageDialog dialog)
  {
    dialog.dismiss();
  }

  @Override
  public final void onNegative(MessageDialog dialog)
  {
    dialog.dismiss();
  }

  @Override
  public final void onPositive(MessageDialog dialog)
  {
    Analytics.getInstance().logLaunch();
    this.activity.finish();
    dialog.dismiss();
  }
}
