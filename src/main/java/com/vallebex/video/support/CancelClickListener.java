/*
 * Closes the download progress dialog and sets the checker's cancelled flag, which the download
 * loop checks between chunks.
 */
package com.vallebex.video.support;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final UpdateChecker checker;

	CancelClickListener(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		checker.cancelled = true;
	}
}
