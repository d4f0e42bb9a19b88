/*
 * Service-side receiver for the download interface: a concrete subclass implements the
 * DownloadInterface methods, and onTransact decodes each incoming Parcel by transaction code,
 * calls the matching method and writes the result. asInterface hands callers in the same process
 * the local object directly and wraps a remote binder in DownloadInterfaceProxy. The descriptor,
 * the transaction codes, and the order in which each case reads arguments and writes replies form
 * the wire contract shared with the proxy.
 */
package com.vallebex.video.download.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vallebex.video.download.VideoTask;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadInterfaceStub extends Binder implements DownloadInterface {

	private static final String DESCRIPTOR = "com.vallebex.video.download.service.IDownloadInf";

	/**
	 * Codes are offsets from FIRST_CALL_TRANSACTION, and the proxy sends these same constants;
	 * renumbering breaks any client built with the old values.
	 */
	static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);

	static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

	static final int TRANSACTION_queryTasks = (IBinder.FIRST_CALL_TRANSACTION + 2);

	static final int TRANSACTION_savePlayCount = (IBinder.FIRST_CALL_TRANSACTION + 3);

	static final int TRANSACTION_pauseTask = (IBinder.FIRST_CALL_TRANSACTION + 4);

	static final int TRANSACTION_resumeTask = (IBinder.FIRST_CALL_TRANSACTION + 5);

	static final int TRANSACTION_addTask = (IBinder.FIRST_CALL_TRANSACTION + 6);

	static final int TRANSACTION_deleteTask = (IBinder.FIRST_CALL_TRANSACTION + 7);

	static final int TRANSACTION_setOption = (IBinder.FIRST_CALL_TRANSACTION + 8);

	static final int TRANSACTION_sendActionLog = (IBinder.FIRST_CALL_TRANSACTION + 9);

	/** Construct the stub and attach it to the interface. */
	public DownloadInterfaceStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an IDownloadInf interface, generating a proxy
	 * if needed.
	 */
	public static DownloadInterface asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		// Returns the object attached in the constructor only when obj lives in this process;
		// otherwise calls must go through a proxy.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof DownloadInterface))) {
			return ((DownloadInterface) iin);
		}
		return new DownloadInterfaceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			// Answers the framework's descriptor query with this interface name.
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_registerCallback: {
			// Rejects a parcel whose leading token is not this descriptor before any argument is
			// read; every case below starts the same way.
			data.enforceInterface(DESCRIPTOR);
			DownloadCallback _arg0;
			// The callback binder is wrapped by DownloadCallbackStub.asInterface, so the service
			// holds a proxy for a remote client or the object itself in-process.
			_arg0 = DownloadCallbackStub.asInterface(data.readStrongBinder());
			this.registerCallback(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_unregisterCallback: {
			data.enforceInterface(DESCRIPTOR);
			DownloadCallback _arg0;
			_arg0 = DownloadCallbackStub.asInterface(data.readStrongBinder());
			this.unregisterCallback(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_queryTasks: {
			data.enforceInterface(DESCRIPTOR);
			List _arg0;
			// A fresh list is filled by the implementation and then written back; nothing from the
			// caller's list is transmitted.
			_arg0 = new ArrayList();
			boolean _arg1;
			_arg1 = (0 != data.readInt());
			this.queryTasks(_arg0, _arg1);
			reply.writeNoException();
			// Written after the exception status, in the order the proxy reads them.
			reply.writeTypedList(_arg0);
			return true;
		}
		case TRANSACTION_savePlayCount: {
			data.enforceInterface(DESCRIPTOR);
			VideoTask _arg0;
			// A 0 flag means the caller passed null, and the implementation then receives null.
			if (0 != data.readInt()) {
				_arg0 = VideoTask.CREATOR.createFromParcel(data);
			} else {
				_arg0 = null;
			}
			this.savePlayCount(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_pauseTask: {
			data.enforceInterface(DESCRIPTOR);
			VideoTask _arg0;
			if (0 != data.readInt()) {
				_arg0 = VideoTask.CREATOR.createFromParcel(data);
			} else {
				_arg0 = null;
			}
			this.pauseTask(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_resumeTask: {
			data.enforceInterface(DESCRIPTOR);
			VideoTask _arg0;
			if (0 != data.readInt()) {
				_arg0 = VideoTask.CREATOR.createFromParcel(data);
			} else {
				_arg0 = null;
			}
			this.resumeTask(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addTask: {
			data.enforceInterface(DESCRIPTOR);
			VideoTask _arg0;
			if (0 != data.readInt()) {
				_arg0 = VideoTask.CREATOR.createFromParcel(data);
			} else {
				_arg0 = null;
			}
			long _result = this.addTask(_arg0);
			reply.writeNoException();
			// The long result follows the no-exception marker, where the proxy expects it.
			reply.writeLong(_result);
			return true;
		}
		case TRANSACTION_deleteTask: {
			data.enforceInterface(DESCRIPTOR);
			VideoTask _arg0;
			if (0 != data.readInt()) {
				_arg0 = VideoTask.CREATOR.createFromParcel(data);
			} else {
				_arg0 = null;
			}
			this.deleteTask(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setOption: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			_arg0 = data.readString();
			String _arg1;
			_arg1 = data.readString();
			this.setOption(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendActionLog: {
			data.enforceInterface(DESCRIPTOR);
			List _arg0;
			// Rebuilds the list written by writeStringList; a null list from the caller arrives as
			// null.
			_arg0 = data.createStringArrayList();
			this.sendActionLog(_arg0);
			reply.writeNoException();
			return true;
		}
		}
		// Unrecognised codes go to Binder.onTransact.
		return super.onTransact(code, data, reply, flags);
	}

}
