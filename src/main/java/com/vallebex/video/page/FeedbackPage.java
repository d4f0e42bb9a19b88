/*
 * Feedback form page: the submit button, or Enter in the email field, runs validateForm. It checks
 * the rate limit and the three fields in turn and, if all pass, opens a confirmation dialog. The
 * dialog's listener sends the request, and onResult gets the answer back. A successful send clears
 * subject and content, opens the menu and blocks further sends for five minutes through
 * ReenableSubmitTask.
 */
package com.vallebex.video.page;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.vallebex.video.R;
import com.vallebex.video.net.ResponseCallback;
import com.vallebex.video.support.MessageDialog;
import com.vallebex.video.support.Utils;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * feedback page
 */
public final class FeedbackPage extends BasePage implements View.OnClickListener, View.OnKeyListener, ResponseCallback {

	/**
	 * False for five minutes after a successful send; reset by ReenableSubmitTask.
	 */
	boolean canSubmit = true;

	public FeedbackPage(Context context) {
		super(context, R.layout.page_feedback);
		pageType = PageType.FEEDBACK;
		title = "Feedback";
		this.findView(R.id.btnFeedBackSubmit).setOnClickListener(this);
		this.findView(R.id.btnBack).setOnClickListener(this);
		this.findView(R.id.et_feedback_subject).setOnKeyListener(this);
		this.findView(R.id.et_feedback_email).setOnKeyListener(this);
	}

	/**
	 * Checks run in order: rate limit, subject, description, empty email, email format. The first
	 * failure shows a toast and stops. True means only that the confirmation dialog was opened,
	 * not that anything was sent.
	 */
	private boolean validateForm() {
		if (canSubmit == false) {
			Toast.makeText(mainActivity, "Sorry, you send feedback too frequently. Please try later. ",Toast.LENGTH_SHORT).show();
			return false;
		}
		
		EditText subject = (EditText) this.findView(R.id.et_feedback_subject);
		String subjectStr = subject.getText().toString();
		if (subjectStr.length() == 0) {
			Toast.makeText(mainActivity, "Subject should not be empty",Toast.LENGTH_SHORT).show();
			subject.requestFocus();
			return false;
		}

		EditText content = (EditText) this.findView(R.id.et_feedback_content);
		String contentStr = content.getText().toString();
		if (contentStr.length() == 0) {
			Toast.makeText(mainActivity, "Description should not be empty",Toast.LENGTH_SHORT).show();
			content.requestFocus();
			return false;
		}

		EditText email = (EditText) this.findView(R.id.et_feedback_email);
		String emailStr = email.getText().toString();
		if (emailStr.length() == 0) {
			Toast.makeText(mainActivity, "Email should not be empty",Toast.LENGTH_SHORT).show();
			email.requestFocus();
			return false;
		} 
		
		Pattern regex = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher matcher = regex.matcher(emailStr);
		if(matcher.matches()==false){
			Toast.makeText(mainActivity, "Format of email is incorrect.",Toast.LENGTH_SHORT).show();
			return false;
		}
		// The dialog's yes button leads to FeedbackDialogListener.onPositive, which actually sends
		// the form.
		String ok = context.getString(R.string.notice);
		String notice =  context.getString(R.string.feedback_info);
		String contact = context.getString(R.string.yes);
		String cancel = context.getString(R.string.no);
		MessageDialog dialog = new MessageDialog(ok, notice, true, contact, cancel);
		dialog.show(new FeedbackDialogListener(this));

		return true;
	}

	@Override
	public final void onResult(String response) {
		// A network error or a non-200 answer gives null: nothing was delivered.
		if (response == null) {
			Toast.makeText(mainActivity, R.string.error_network, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			Toast.makeText(mainActivity, "We have received your feedback. Thank you!",Toast.LENGTH_SHORT).show();
			((EditText) this.findView(R.id.et_feedback_subject)).setText("");
			((EditText) this.findView(R.id.et_feedback_content)).setText("");
			mainActivity.getSlidingMenu().showMenu();
			View btn = this.findView(R.id.btnFeedBackSubmit);
			this.canSubmit = false;
			// 1000 * 60 * 5 = 300 000 ms, so the next send is allowed five minutes later; posting
			// on the button ties the delay to this view.
			btn.postDelayed(new ReenableSubmitTask(this), 1000 * 60 * 5);
		} catch (Exception e) {
			app.getLogger().log(Level.SEVERE, "", e);
			Toast.makeText(mainActivity, R.string.error_network, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final Boolean onBackPressed() {
		goBack(false);
		getMenu().showMenu();
		return true;
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnFeedBackSubmit) {
			// The keyboard is hidden only when the confirmation dialog was opened.
			if (validateForm()) {
				Utils.hideKeyboard(mainActivity);
			}
		} else if (id == R.id.btnBack) {
			onBackPressed();
		}
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acting on every action other than key-up handles the press once. Enter in the subject
		// moves focus to the description, and Enter in the email submits. Both are consumed; other
		// keys and views fall through.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_UP) {
			if (v.getId() == R.id.et_feedback_subject) {
				this.findView(R.id.et_feedback_content).requestFocus();
				return true;
			} else if (v.getId() == R.id.et_feedback_email) {
				if (this.validateForm()) {
					Utils.hideKeyboard(mainActivity);
				}
				return true;
			}
		}

		return false;
	}
}
