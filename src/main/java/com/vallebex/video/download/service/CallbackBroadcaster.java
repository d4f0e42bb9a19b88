/*
 * Service-side base of the download interface that keeps registered client callbacks in a
 * RemoteCallbackList and pushes each task update to all of them.
 */
package com.vallebex.video.download.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.vallebex.video.download.VideoTask;

abstract class CallbackBroadcaster extends DownloadInterfaceStub {
	private RemoteCallbackList callbacks = new RemoteCallbackList();

	@Override
	public final void registerCallback(DownloadCallback cb) {
		callbacks.register(cb);
	}

	@Override
	public final void unregisterCallback(DownloadCallback cb) {
		callbacks.unregister(cb);
	}

	final synchronized void broadcastTask(VideoTask task) {
		// beginBroadcast must be paired with finishBroadcast, and only one broadcast may run at a
		// time on the list, hence synchronized.
		final int count = callbacks.beginBroadcast();
		for (int i = 0; i < count; ++i) {
			// A RemoteException from one client is swallowed so the remaining callbacks still get
			// the update.
			try {
				((DownloadCallback) callbacks.getBroadcastItem(i))
						.onTaskUpdated(task);
			} catch (RemoteException re) {
			}
		}
		callbacks.finishBroadcast();
	}
}
