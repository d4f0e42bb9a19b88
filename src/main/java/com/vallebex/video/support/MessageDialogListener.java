/*
 * Each callback receives the dialog, so one listener can serve several dialogs and dismiss the
 * right one.
 */
package com.vallebex.video.support;

/**
 * Receives the buttons and the cancel of a MessageDialog.
 */
public interface MessageDialogListener {
	void onPositive(MessageDialog dialog);

	void onNegative(MessageDialog dialog);

	void onCancel(MessageDialog dialog);
}
