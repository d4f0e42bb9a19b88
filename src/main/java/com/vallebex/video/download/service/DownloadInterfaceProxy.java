package com.vallebex.video.download.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.vallebex.video.download.VideoTask;

import java.util.List;

final class DownloadInterfaceProxy implements DownloadInterface {
	/**
	 * Binder of the service, handed over by asInterface and returned unchanged by asBinder.
	 */
	private IBinder remote;

	DownloadInterfaceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	@Override
	public final void registerCallback(DownloadCallback cb) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.vallebex.video.download.service.IDownloadInf");
			// Sends the callback's binder so the service can call back into this process; a null
			// callback sends a null binder, which the stub turns back into null.
			_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
			remote.transact(DownloadInterfaceStub.TRANSACTION_registerCallback, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final void setOption(String name, String value) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.vallebex.video.download.service.IDownloadInf");
			// Name, then value; the stub reads the two strings in this same order.
			_data.writeString(name);
			_data.writeString(value);
			remote.transact(DownloadInterfaceStub.TRANSACTION_setOption, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final void queryTasks(List tasks, boolean finished) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.vallebex.video.download.service.IDownloadInf");
			// Only the flag is sent; the list argument is filled from the reply.
			_data.writeInt(finished ? 1 : 0);
			remote.transact(DownloadInterfaceStub.TRANSACTION_queryTasks, _data, _reply, 0);
			_reply.readException();
			// Read after readException, matching the stub, which writes the list after
			// writeNoException; the caller's list ends up holding exactly the tasks in the reply.
			_reply.readTypedList(tasks, VideoTask.CREATOR);
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final void savePlayCount(VideoTask taskInfo) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.vallebex.video.download.service.IDownloadInf");
			// Flag 1 followed by the task's parcel, or flag 0 alone for null, so the stub knows
			// whether to rebuild a task.
			if (taskInfo != null) {
				_data.writeInt(1);
				taskInfo.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			remote.transact(DownloadInterfaceStub.TRANSACTION_savePlayCount, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final void sendActionLog(List lines) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.vallebex.video.download.service.IDownloadInf");
			// Written as a string list that the stub rebuilds with createStringArrayList.
			_data.writeStringList(lines);
			remote.transact(DownloadInterfaceStub.TRANSACTION_sendActionLog, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final void pauseTask(VideoTask taskInfo) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.vallebex.video.download.service.IDownloadInf");
			if (taskInfo != null) {
				_data.writeInt(1);
				taskInfo.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			remote.transact(DownloadInterfaceStub.TRANSACTION_pauseTask, _data, _reply, 0);
			// Only the task's fields travel; nothing is read back into taskInfo, so changes made
			// by the service do not show up in the caller's object.
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final void resumeTask(VideoTask taskInfo) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.vallebex.video.download.service.IDownloadInf");
			if (taskInfo != null) {
				_data.writeInt(1);
				taskInfo.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			remote.transact(DownloadInterfaceStub.TRANSACTION_resumeTask, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final long addTask(VideoTask taskInfo) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		long _result;
		try {
			_data.writeInterfaceToken("com.vallebex.video.download.service.IDownloadInf");
			if (taskInfo != null) {
				_data.writeInt(1);
				taskInfo.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			remote.transact(DownloadInterfaceStub.TRANSACTION_addTask, _data, _reply, 0);
			_reply.readException();
			// The service's return value follows the exception status in the reply; if
			// readException throws, nothing is returned.
			_result = _reply.readLong();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public final void unregisterCallback(DownloadCallback cb) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.vallebex.video.download.service.IDownloadInf");
			// The service side's RemoteCallbackList matches callbacks by binder, so this must be
			// the same callback object that was registered.
			_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
			remote.transact(DownloadInterfaceStub.TRANSACTION_unregisterCallback, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final void deleteTask(VideoTask taskInfo) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.vallebex.video.download.service.IDownloadInf");
			if ((taskInfo != null)) {
				_data.writeInt(1);
				taskInfo.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			remote.transact(DownloadInterfaceStub.TRANSACTION_deleteTask, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}
