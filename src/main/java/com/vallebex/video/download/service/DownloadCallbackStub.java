/*
 * Receiving side of the task-update callback, extended in the client process: onTransact decodes a
 * possibly null VideoTask and passes it to onTaskUpdated. asInterface gives the service either
 * this object directly or a DownloadCallbackProxy around a remote binder.
 */
package com.vallebex.video.download.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vallebex.video.download.VideoTask;

public abstract class DownloadCallbackStub extends Binder implements DownloadCallback {

	private static final String DESCRIPTOR = "com.vallebex.video.download.service.IDownloadCallback";

	/**
	 * Must equal the code DownloadCallbackProxy sends.
	 */
	static final int TRANSACTION_onTaskUpdated = (IBinder.FIRST_CALL_TRANSACTION + 0);

	/** Construct the stub and attach it to the interface. */
	public DownloadCallbackStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an IDownloadCallback interface, generating a
	 * proxy if needed.
	 */
	public static DownloadCallback asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		// Returns the attached object only when the binder lives in this process; otherwise calls
		// go through a proxy.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof DownloadCallback))) {
			return ((DownloadCallback) iin);
		}
		return new DownloadCallbackProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onTaskUpdated:
			// Rejects a parcel whose leading token is not this descriptor before any argument is
			// read.
			data.enforceInterface(DESCRIPTOR);
			VideoTask _arg0;
			// A 0 flag from the proxy stands for a null task.
			if (0 != data.readInt()) {
				_arg0 = VideoTask.CREATOR.createFromParcel(data);
			} else {
				_arg0 = null;
			}
			this.onTaskUpdated(_arg0);
			reply.writeNoException();
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
