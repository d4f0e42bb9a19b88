/*
 * Asks the server whether a newer version exists and, if so, offers it in a dialog. Its
 * package-private fields carry one update's state through UpdateDialogListener, DownloadThread,
 * UpdateHandler and CancelClickListener. checkUpdate starts the request and onResult handles the
 * JSON reply, setting apkName before any download can start.
 */
package com.vallebex.video.support;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vallebex.video.R;
import com.vallebex.video.VallebexApplication;
import com.vallebex.video.net.RequestClient;
import com.vallebex.video.net.ResponseCallback;

import java.util.logging.Level;

import org.json.JSONObject;

public final class UpdateChecker implements ResponseCallback {
	/**
	 * Set by the cancel button and polled by the download loop; nothing shown resets it, so one
	 * checker serves one download.
	 */
	boolean cancelled = false;
	/**
	 * When true, the later button reads "Exit" and the progress dialog offers no cancel button.
	 */
	boolean forceUpdate = false;
	boolean manual;
	String apkName;
	String downloadDir;
	ProgressBar progressBar;
	Dialog progressDialog;
	int progress;

	private String baseName;
	private String versionName;
	private String versionMessage;

	Handler handler = new UpdateHandler(this);

	Activity activity;
	protected VallebexApplication app;

	public UpdateChecker(Activity activity) {
		this.activity = activity;
		app = VallebexApplication.getInstance();
	}

	@Override
	public final void onResult(String response) {
		try {
			final JSONObject json = new JSONObject(response);
			// A reply without status 0 or without both version fields is ignored, with no toast
			// even for a manual check.
			if (json.has("status")) {
				int status = json.getInt("status");

				if (status == 0) {
					if (json.has("version_code") && json.has("version_name")) {
						int newver = json.getInt("version_code");
						versionName = json.getString("version_name");
						if (!json.isNull("version_msg")) {
							versionMessage = json.getString("version_msg");
						}

						// The file name joins baseName and the version name, then sanitizing turns
						// separators and spaces in the version text into '_'.
						apkName = baseName + "_" + versionName;
						apkName = Utils.sanitizeFileName(apkName);
						// compare version
						if (newver > Settings.getInt("ver")) {
							// get localized text
							String title = activity
									.getString(R.string.soft_update_title);
							String msg = activity
									.getString(R.string.soft_update_info);
							String updateBtn = activity
									.getString(R.string.soft_update_updatebtn);
							String laterBtn = activity
									.getString(R.string.soft_update_later);

							// Under a forced update UpdateDialogListener ends the process on this
							// button.
							if (forceUpdate)
								laterBtn = "Exit";

							if (versionMessage != null) {
								msg = versionMessage;
							}

							MessageDialog md = new MessageDialog(title, msg,
									true, updateBtn, laterBtn);
							md.show(new UpdateDialogListener(this));
						} else if (manual) {
							Toast.makeText(activity,
									R.string.soft_update_latest,
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}

		} catch (Exception e) {
			app.getLogger()
					.log(Level.SEVERE, "", e);
			Toast.makeText(activity, R.string.error_network, Toast.LENGTH_LONG)
					.show();
		}
	}

	public final void checkUpdate(boolean isManual) {
		this.manual = isManual;
		RequestClient client = new RequestClient(this, 0L, "checkup_url");
		client.execute();
	}
}
