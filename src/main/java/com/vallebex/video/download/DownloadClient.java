/*
 * Keeps one process-wide client for the download service and mirrors its tasks in a done list and
 * a pending list. connect starts and binds the service, and onServiceConnected fills both lists
 * and registers a callback; service calls are skipped until then. Commands go out to the service.
 * Its progress reports pass through ServiceCallback and UpdateHandler into handleTaskUpdate, which
 * merges them into the local tasks and moves finished ones to the done list. Pages read the list
 * chosen by showDone and learn of changes through the list listener.
 */
package com.vallebex.video.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.vallebex.video.download.service.DownloadCallbackStub;
import com.vallebex.video.download.service.DownloadInterface;
import com.vallebex.video.download.service.DownloadInterfaceStub;
import com.vallebex.video.download.service.DownloadService;
import com.vallebex.video.support.Analytics;
import com.vallebex.video.support.AnalyticsSink;
import com.vallebex.video.support.Settings;
import com.vallebex.video.support.SettingListener;
import com.vallebex.video.support.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DownloadClient implements ServiceConnection, AnalyticsSink, SettingListener {
    private static DownloadClient instance;

    private DownloadInterface service;

    /**
     * Chooses what getVisibleTasks returns: true for done tasks, false for pending. DownloadPage
     * sets it when the tab changes.
     */
    public Boolean showDone = false;

    /**
     * createTask, deleteSelected and handleTaskUpdate call this without a null check, so it must
     * be set before they run.
     */
    private TaskListener listListener;

    public TaskUpdateListener updateListener;

    public List pendingTasks;

    public List doneTasks;

    private DownloadCallbackStub serviceCallback = new ServiceCallback(this);

    /**
     * Built by the no-argument Handler constructor inside getInstance, so updates run on the
     * looper of the thread that first calls getInstance.
     */
    Handler handler = new UpdateHandler(this);

    /**
     * Registering here lets setting changes reach onSettingChanged from the first getInstance call
     * on.
     */
    private DownloadClient() {
        Settings.setListener(this);
    }

    public static DownloadClient getInstance() {
        if (instance == null) {
            instance = new DownloadClient();
        }
        return instance;
    }

    /**
     * connect also started the service, so unbinding leaves it running; the task lists keep their
     * last contents.
     */
    public final void disconnect(Context context) {
        if (service != null) {
            context.unbindService(this);
            service = null;
        }
    }

    /**
     * Android calls this on the main thread. The callback is registered before the queries, but
     * its updates are posted to the handler, so when the handler shares this thread they run only
     * after both lists are filled. The done list is loaded and announced before the pending list.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.service = DownloadInterfaceStub.asInterface(service);
        try {
            Analytics.getInstance().setListener(this);

            pendingTasks = new ArrayList();
            doneTasks = new ArrayList();

            this.service.registerCallback(this.serviceCallback);
            this.service.queryTasks(this.doneTasks, true);
            if (this.listListener != null) {
                listListener.onListChanged(true);
            }

            this.service.queryTasks(this.pendingTasks, false);
            if (this.listListener != null) {
                listListener.onListChanged(false);
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.service = null;
    }

    /**
     * The local state becomes PAUSE before the call, even if the call fails. handleTaskUpdate then
     * keeps that state until resumeTask, ignoring reported states while still copying progress.
     */
    public final void pauseTask(VideoTask task) {
        if (this.service != null) {
            try {
                task.state = TaskState.PAUSE;
                this.service.pauseTask(task);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    final void setListListener(TaskListener listener) {
        this.listListener = listener;
    }

    /**
     * Returns null when unbound. The path is the download-path setting, a video directory and the
     * sanitized name, renamed if taken: with clip.mp4 and clip(1).mp4 present, it ends in
     * clip(2).mp4. If addTask fails the id stays 0, but the task is still listed as pending and
     * announced.
     */
    public final VideoTask createTask(Video video) {
        VideoTask task = null;
        if (service == null) return task;

        String sanitizedFileName = Utils.sanitizeFileName(video.fileName);

        String dir = Settings.getSetting("gPathDonload") + "video" + File.separator;
        String path = dir + sanitizedFileName;
        File file = new File(path);
        if (file.exists()) {
            int pos = sanitizedFileName.lastIndexOf('.');
            String name = sanitizedFileName.substring(0, pos);
            String ext = sanitizedFileName.substring(pos + 1);
            // first free "name(i).ext"; the original path stays if none is free
            for (int i = 1; i < 100; i++) {
                String candidate = dir + name + "(" + i + ")" + "." + ext;
                file = new File(candidate);
                if (!file.exists()) {
                    path = candidate;
                    break;
                }
            }
        }

        task = new VideoTask(video, path);
        task.state = TaskState.PENDING;
        try {
            task.taskId = (int) service.addTask(task);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        pendingTasks.add(task);
        listListener.onListChanged(false);

        return task;
    }

    /**
     * Sends the task's playCount to the service, which stores it. openTask calls this once a
     * finished task starts playing.
     */
    public final void savePlayCount(VideoTask task) {
        if (service != null) {
            try {
                service.savePlayCount(task);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * PENDING lifts the PAUSE hold in handleTaskUpdate, so the next DOWNLOADING, DONE or FAILURE
     * report is adopted.
     */
    public final void resumeTask(VideoTask task) {
        if (this.service != null) {
            try {
                task.state = TaskState.PENDING;
                this.service.resumeTask(task);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Searches done tasks before pending ones and returns the first match. Returns null when
     * nothing matches or no connection has filled the lists yet.
     */
    public final VideoTask findTaskById(int taskId) {
        VideoTask task;
        if (doneTasks != null) {
            Iterator iterator = doneTasks.iterator();
            while (iterator.hasNext()) {
                task = (VideoTask) iterator.next();
                if (task.taskId == taskId) return task;
            }
            iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                task = (VideoTask) iterator.next();
                if (task.taskId == taskId) return task;
            }
        }
        return null;
    }

    /**
     * Same search order, matching on video.key; key must not be null.
     */
    public final VideoTask findTaskByKey(String key) {
        VideoTask task;
        if (doneTasks != null) {
            Iterator iterator = doneTasks.iterator();
            while (iterator.hasNext()) {
                task = (VideoTask) iterator.next();
                if (key.equals(task.video.key)) return task;
            }
            iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                task = (VideoTask) iterator.next();
                if (key.equals(task.video.key)) return task;
            }
        }
        return null;
    }

    /**
     * Starting the service before binding keeps it alive after unbind. BIND_AUTO_CREATE creates it
     * if needed, and onServiceConnected follows.
     */
    public final void connect(Context context) {
        if (service == null) {
            Intent intent = new Intent(context, DownloadService.class);
            context.startService(intent);
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Walks the visible list from the end, so removals do not shift the indices still to visit. A
     * task whose delete call fails stays listed. One change event for the shown list follows.
     */
    public final void deleteSelected() {
        if (service != null) {
            List list = getVisibleTasks();
            for (int i = (list.size() - 1); i >= 0; i--) {
                VideoTask t = (VideoTask) list.get(i);
                if (t.selected) {
                    try {
                        service.deleteTask(t);
                        list.remove(t);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            listListener.onListChanged(showDone);
        }
    }

    /**
     * Returns the client's own list object, so adds and removes made here reach anyone holding it.
     */
    @SuppressWarnings("unchecked")
    final List getVisibleTasks() {
        return showDone ? doneTasks : pendingTasks;
    }

    /**
     * Merges a service copy into the local task with the same id and ignores unknown ids.
     * Progress, speed, offset and total size are always copied. The state is taken only for DONE,
     * FAILURE or DOWNLOADING, and only when the local task is not PAUSE; other reports are logged
     * and dropped.
     */
    final void handleTaskUpdate(VideoTask updatedTask) {
        VideoTask task = findTaskById(updatedTask.taskId);
        if (task == null) return;
        task.downloadedBytes = updatedTask.downloadedBytes;
        task.speed = updatedTask.speed;
        task.startOffset = updatedTask.startOffset;
        task.video.totalSize = updatedTask.video.totalSize;
        if (task.state == TaskState.PAUSE)
            Log.w("DownloadClient", "pase");
        else if (updatedTask.state == TaskState.DONE || updatedTask.state == TaskState.FAILURE || updatedTask.state == TaskState.DOWNLOADING)
            task.state = updatedTask.state;
        else Log.w("DownloadClient", "state");


        listListener.onTaskUpdated(task);

        if (updateListener != null) {
            updateListener.onTaskUpdated(task);
        }

        // A finished task is added to done, then removed from pending, and each step sends its own
        // change event.
        if (task.state == TaskState.DONE) {
            doneTasks.add(task);
            listListener.onListChanged(true);

            pendingTasks.remove(task);
            listListener.onListChanged(false);
        }
    }

    /**
     * Settings changed while disconnected are not sent to the service. A service in this process
     * (its own stub, not a proxy) shares these Settings, and telling it would call back here.
     */
    public final void onSettingChanged(String name, String value) {
        if (service != null && !(service instanceof DownloadInterfaceStub)) {
            try {
                service.setOption(name, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards analytics lines to the service; lines sent while unbound are dropped.
     */
    public final void send(ArrayList lines) {
        if (service != null) {
            try {
                service.sendActionLog(lines);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
