/*
 * Downloads the update package in the background by streaming the download_url response into a
 * download folder on external storage, under the checker's apkName. After each read it sends the
 * checker's handler message 1 to refresh the bar. When the stream ends it sends message 2 to
 * install the file. The cancelled flag is checked between chunks, so a cancelled download stops
 * without message 2 and nothing is installed.
 */
package com.vallebex.video.support;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

final class DownloadThread extends Thread {

	final UpdateChecker checker;

	DownloadThread(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	public final void run() {
		try {

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String SDCardRoot = Environment.getExternalStorageDirectory()
						+ "/";
				checker.downloadDir = SDCardRoot + "download";

				URL url = new URL(Settings.getSetting("download_url"));
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File fileFolder = new File(checker.downloadDir);

				if (!fileFolder.exists()) {
					fileFolder.mkdir();
				}

				File apkfile = new File(checker.downloadDir, checker.apkName);

				FileOutputStream os = new FileOutputStream(apkfile);
				byte[] buffer = new byte[1024];
				int count = 0;
				int again = 0;
				do {
					again = is.read(buffer);
					count += again;
					// Progress is the share of the content length read so far, as a percentage:
					// 512000 of 1024000 bytes gives 50.
					checker.progress = (int) (((float) count / length) * 100);
					checker.handler.sendEmptyMessage(1);
					if (again <= 0) {
						checker.handler.sendEmptyMessage(2);
						break;
					}
					os.write(buffer, 0, again);
				} while (!checker.cancelled);
				os.close();
				is.close();
			}
		} catch (Exception e) {
			checker.app.getLogger().log(Level.SEVERE, "",
					e);
		}
		// Reached on every path, including unmounted storage, cancel and failure, so the dialog
		// closes in each case.
		checker.progressDialog.dismiss();
	}
}
