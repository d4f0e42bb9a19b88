/*
 * Reports the result of a complaint request: a null response counts as a network failure and shows
 * a long error toast, and anything else shows a short thank-you toast.
 */
package com.vallebex.video.player;

import android.widget.Toast;

import com.vallebex.video.R;
import com.vallebex.video.net.ResponseCallback;

final class FeedbackCallback implements ResponseCallback {
	final FeedbackPopup feedbackPopup;
	
	FeedbackCallback(FeedbackPopup f) {
		feedbackPopup = f;
	}
	
	@Override
	public final void onResult(String response) {
		if (null == response) {
            Toast.makeText(feedbackPopup.activity, R.string.error_network, Toast.LENGTH_LONG).show();
        } else {
        	Toast.makeText(feedbackPopup.activity, "We have received your complaint. Thank you!", Toast.LENGTH_SHORT).show();
        }
	}
}
