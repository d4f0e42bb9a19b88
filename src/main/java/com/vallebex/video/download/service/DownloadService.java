/*
 * Android service hosting the download manager: onCreate initialises Settings and starts the
 * analytics uploader before constructing the DownloadManager, and onBind returns that manager as
 * the binder that clients call.
 */
package com.vallebex.video.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vallebex.video.support.Analytics;
import com.vallebex.video.support.Settings;
import com.vallebex.video.net.RequestClient;

public class DownloadService extends Service {

	DownloadManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return manager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Settings.init(this);
		Analytics.getInstance().startUploader();
		manager = new DownloadManager(this);

		new RequestClient(null, 0L, "actionlog_url");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

}
