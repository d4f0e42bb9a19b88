/*
 * Runs DownloadThread's messages on the handler's thread. Message 1 shows progress, 2 checks the
 * downloaded file and opens it for install, and 3 ends the process.
 */
package com.vallebex.video.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.vallebex.video.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.logging.Level;

final class UpdateHandler extends Handler {
	final UpdateChecker checker;

	UpdateHandler(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			checker.progressBar.setProgress(checker.progress);
			break;
		case 2:
			// Nothing is installed when the file is missing, empty or unreadable. If its first
			// kilobyte contains "html", a toast is shown instead.
			File apkfile = new File(checker.downloadDir, checker.apkName);
			if (!apkfile.exists()) {
				return;
			}
			try {
				InputStream is = new FileInputStream(apkfile);
				byte[] b = new byte[1024];
				int len = is.read(b);
				is.close();
				if (len == -1) {
					return;
				}

				String tmp = new String(b);
				if (tmp.contains("html")) {
					Toast.makeText(checker.activity, R.string.app_packaging,
							Toast.LENGTH_LONG).show();
					return;
				}
			} catch (Exception e) {
				checker.app.getLogger().log(Level.SEVERE,
						"", e);
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			checker.activity.startActivity(i);

			// For a forced update, message 3 kills the process two seconds after the installer is
			// launched.
			if (checker.forceUpdate)
				checker.handler.sendEmptyMessageDelayed(3, 2000);
			break;
		case 3:
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		default:
			break;
		}
	};

}
