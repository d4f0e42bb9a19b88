/*
 * Binder interface through which the download service tells a client that one task has changed.
 */
package com.vallebex.video.download.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.vallebex.video.download.VideoTask;

public interface DownloadCallback extends IInterface {
	void onTaskUpdated(VideoTask taskInfo) throws RemoteException;
}
