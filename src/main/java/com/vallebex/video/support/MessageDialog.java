/*
 * Holds the dialog's texts until show builds an AlertDialog on the main activity, with this object
 * as both click and cancel listener. Each event is passed on to the listener together with this
 * MessageDialog, so the listener can call dismiss.
 */
package com.vallebex.video.support;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.vallebex.video.VallebexApplication;

/**
 * A question with two buttons, shown on the main activity. Each button and a cancel go to the
 * listener, which dismisses the dialog itself.
 */
public final class MessageDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private final String title;
	private final String message;
	private final boolean cancelable;
	private final String positiveText;
	private final String negativeText;
	private MessageDialogListener listener;
	private AlertDialog dialog;

	public MessageDialog(String title, String message, boolean cancelable, String positiveText, String negativeText) {
		this.title = title;
		this.message = message;
		this.cancelable = cancelable;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}

	/**
	 * The listener is set here, before any button can fire, because onClick and onCancel call it
	 * directly.
	 */
	public final void show(MessageDialogListener listener) {
		this.listener = listener;
		AlertDialog.Builder builder = new AlertDialog.Builder(VallebexApplication.getInstance().getMainActivity());
		builder.setTitle(title).setMessage(message).setCancelable(cancelable);
		builder.setPositiveButton(positiveText, this).setNegativeButton(negativeText, this);
		builder.setOnCancelListener(this);
		// builder.show() creates and displays the dialog in one call; the result is kept for
		// dismiss.
		dialog = builder.show();
	}

	public final void dismiss() {
		// Does nothing before show has been called.
		if (dialog != null) dialog.dismiss();
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			listener.onPositive(this);
		} else {
			listener.onNegative(this);
		}
	}

	@Override
	public final void onCancel(DialogInterface d) {
		listener.onCancel(this);
	}
}
