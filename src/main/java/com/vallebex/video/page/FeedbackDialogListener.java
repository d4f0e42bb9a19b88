/*
 * Reacts to the feedback confirmation dialog: every button dismisses it, and only the positive one
 * sends anything. onPositive reads the subject, email and content fields from the page. It
 * URL-encodes subject and content and posts them with app_id 0 through RequestClient to the URL
 * stored under "feedback_url". The page itself is the callback, so its onResult handles the
 * answer.
 */
package com.vallebex.video.page;

import android.widget.EditText;

import com.vallebex.video.R;
import com.vallebex.video.net.RequestClient;
import com.vallebex.video.support.MessageDialog;
import com.vallebex.video.support.MessageDialogListener;

import java.net.URLEncoder;
import java.util.logging.Level;

/**
 * handles the confirmation dialog and submits the feedback when confirmed
 */
final class FeedbackDialogListener implements MessageDialogListener {

	final FeedbackPage feedbackPage;

	FeedbackDialogListener(FeedbackPage feedback) {
		this.feedbackPage = feedback;
	}

	@Override
	public final void onCancel(MessageDialog dialog) {
		dialog.dismiss();
	}

	@Override
	public final void onPositive(MessageDialog dialog) {
		dialog.dismiss();
		// Any failure while building or starting the request is only logged; the user sees no
		// message.
		try {
			String subject = ((EditText) feedbackPage.findView(R.id.et_feedback_subject)).getText().toString();
			String email = ((EditText) feedbackPage.findView(R.id.et_feedback_email)).getText().toString();
			String content = ((EditText) feedbackPage.findView(R.id.et_feedback_content)).getText().toString();

			// Subject and content are percent-encoded as UTF-8 before being added; the email goes
			// in as typed.
			subject = URLEncoder.encode(subject, "UTF-8");
			content = URLEncoder.encode(content, "UTF-8");

			// A cache time of 0 makes RequestClient skip the cache, so every submit goes to the
			// network.
			RequestClient request = new RequestClient(feedbackPage, 0, "feedback_url");
			request.params.put("email", email);
			request.params.put("sbj", subject);
			request.params.put("msg", content);
			request.params.put("app_id", 0);
			request.execute();
		} catch (Exception ex) {
			feedbackPage.app.getLogger().log(Level.SEVERE, "", ex);
		}
	}

	@Override
	public final void onNegative(MessageDialog dialog) {
		dialog.dismiss();
	}

}
