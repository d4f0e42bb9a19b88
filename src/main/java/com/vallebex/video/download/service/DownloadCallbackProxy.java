/*
 * Service-side handle on a client's callback binder: onTaskUpdated parcels the task under the
 * IDownloadCallback token and makes a synchronous transact call, which DownloadCallbackStub
 * decodes in the client.
 */
package com.vallebex.video.download.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.vallebex.video.download.VideoTask;

final class DownloadCallbackProxy implements DownloadCallback {
	private IBinder remote;

	DownloadCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	@Override
	public final void onTaskUpdated(VideoTask taskInfo) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.vallebex.video.download.service.IDownloadCallback");
			// A leading 1 or 0 flag tells the stub whether a task follows, so null can cross the
			// binder.
			if ((taskInfo != null)) {
				_data.writeInt(1);
				taskInfo.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			remote.transact(DownloadCallbackStub.TRANSACTION_onTaskUpdated, _data, _reply, 0);
			// Rethrows any exception the client wrote into the reply.
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

}
