/*
 * Operations the download service exposes over binder: callback registration, task queries and
 * control, play-count saving, option setting and action-log delivery. DownloadInterfaceStub
 * implements them on the service side and DownloadInterfaceProxy for clients.
 */
package com.vallebex.video.download.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.vallebex.video.download.VideoTask;

import java.util.List;

public interface DownloadInterface extends IInterface {
	void registerCallback(DownloadCallback cb) throws RemoteException;

	void unregisterCallback(DownloadCallback cb) throws RemoteException;

	/**
	 * The caller's tasks list is filled from the reply; its prior contents are not sent.
	 */
	void queryTasks(List tasks, boolean finished) throws RemoteException;

	void savePlayCount(VideoTask taskInfo) throws RemoteException;

	void pauseTask(VideoTask taskInfo) throws RemoteException;

	void resumeTask(VideoTask taskInfo) throws RemoteException;

	long addTask(VideoTask taskInfo) throws RemoteException;

	void deleteTask(VideoTask taskInfo) throws RemoteException;

	void setOption(String name, String value) throws RemoteException;

	/**
	 * lines (action-log lines) is sent as a list of strings.
	 */
	void sendActionLog(List lines) throws RemoteException;
}
