package com.vallebex.video;

import com.vallebex.video.support.Analytics;
import com.vallebex.video.support.MessageDialog;
import com.vallebex.video.support.MessageDialogListener;

final class ExitDialogListener
  implements MessageDialogListener
{
  final MainActivity activity;

  ExitDialogListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public final void onCancel(MessageDialog paramMessageDialog)
  {
    paramMessageDialog.dismiss();
  }

  @Override
  public final void onNegative(MessageDialog paramMessageDialog)
  {
    paramMessageDialog.dismiss();
  }

  @Override
  public final void onPositive(MessageDialog paramMessageDialog)
  {
    // The launch is logged before the activity finishes; cancel and negative only dismiss.
    Analytics.getInstance().logLaunch();
    this.activity.finish();
    paramMessageDialog.dismiss();
  }
}
