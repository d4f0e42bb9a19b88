/*
 * Handles the answer to the update offer. Declining logs "no" and, for a forced update, kills the
 * process. Accepting logs "yes", shows a non-dismissible progress dialog whose bar the checker's
 * handler updates, then starts DownloadThread.
 */
package com.vallebex.video.support;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.vallebex.video.R;

final class UpdateDialogListener implements MessageDialogListener {
	final UpdateChecker checker;

	UpdateDialogListener(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	public final void onCancel(MessageDialog dialog) {
		// Dismissing the offer counts as declining.
		this.onNegative(dialog);
	}

	@Override
	public final void onNegative(MessageDialog dialog) {
		Analytics.getInstance().logMessage("no");
		dialog.dismiss();

		if (checker.forceUpdate)
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public final void onPositive(MessageDialog dialog) {
		Analytics.getInstance().logMessage("yes");
		dialog.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(checker.activity);
		builder.setTitle(R.string.soft_updating);
		LayoutInflater factory = LayoutInflater.from(checker.activity);
		final View v = factory.inflate(R.layout.softupdate_progress, null);
		// The bar must be stored before the thread starts, because the handler's progress messages
		// write to it.
		checker.progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);

		// A forced update gets no cancel button, so its download can't be stopped from the dialog.
		if (!checker.forceUpdate)
			builder.setNegativeButton(R.string.soft_update_cancel,
					new CancelClickListener(checker));
		checker.progressDialog = builder.create();
		checker.progressDialog.setCancelable(false);
		checker.progressDialog.setCanceledOnTouchOutside(false);
		checker.progressDialog.show();

		new DownloadThread(checker).start();
	}
}
