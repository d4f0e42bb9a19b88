/*
 * Keeps the download queue: tasks live in an active store and a done store, and at most one task
 * downloads at a time through a TaskWorker held in runners. Calls from other threads reach
 * scheduleDownloads(false), which only posts a message; ScheduleHandler then runs
 * scheduleDownloads(true) on the handler's thread to start the next PENDING task. Workers report
 * back through updateProgress and onRunnerFinished, which save the task, broadcast it and drive
 * the progress and result notifications. Pause, resume, add and delete change a task's state and
 * stores, then ask for rescheduling.
 */
package com.vallebex.video.download.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.vallebex.video.MainActivity;
import com.vallebex.video.R;
import com.vallebex.video.download.TaskState;
import com.vallebex.video.download.VideoTask;
import com.vallebex.video.support.Analytics;
import com.vallebex.video.support.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class DownloadManager extends CallbackBroadcaster
{
    TaskStore doneList;
    TaskStore activeList;
    /**
     * Highest task id seen in either store; addTask pre-increments it, so a new id never repeats a
     * stored one.
     */
    private int lastTaskId;
    /**
     * Running TaskWorkers; scheduleDownloads keeps at most one, and pause, delete and
     * onRunnerFinished remove it.
     */
    List runners = new ArrayList();
    Context context;
    DownloadNotifier notifier;
    /**
     * Created on the constructing thread, so scheduling requests run on that thread's looper.
     */
    private Handler handler = new ScheduleHandler(this);

    DownloadManager(Context ctx)
    {
        context = ctx;
        doneList = new TaskStore(ctx, "taskRecordDone"); // finished tasks
        activeList = new TaskStore(ctx, "taskRecord2"); // unfinished tasks
        // move finished tasks from the active list to the done list
        for(int i = activeList.size()-1; i >= 0; --i) {
        	// The walk runs from the last index down because entries are deleted during it.
        	MTVideoTask t = activeList.get(i);
        	if (t.state == TaskState.DONE) {                    
        		doneList.insertTask(t);
                activeList.deleteTask(t);
            }
        }
        // look for max id from done list and active list
        for(MTVideoTask task : doneList) {
        	// Example: done ids 3 and 5 and active id 7 give lastTaskId 7, so the next new task
        	// gets id 8.
        	if (task.taskId > lastTaskId) lastTaskId = task.taskId;
        }
        for(MTVideoTask task : activeList) {
        	if (task.taskId > lastTaskId) lastTaskId = task.taskId;
        }
        // pause unfinished tasks - reset states
        for(MTVideoTask task : activeList) {
	        // No worker survives into a new manager, so tasks left DOWNLOADING or PENDING are
	        // parked as PAUSE; they start again only after resumeTask sets PENDING.
	        if (task.state == TaskState.DOWNLOADING) {
	        	task.state = TaskState.PAUSE;
	        }
	        if (task.state == TaskState.PENDING) {
	        	task.state = TaskState.PAUSE;
	        }
        }
        notifier = new DownloadNotifier(context);
    }

    /**
     * Searches the done store first, then the active store, and returns the stored object, which
     * findRunner needs for its reference check; null when no id matches.
     */
    private MTVideoTask findTask(int taskId)
    {
        for(MTVideoTask task : doneList)
        	if (task.taskId == taskId) return task;
        for(MTVideoTask task : activeList)
        	if (task.taskId == taskId) return task;
        return null;
    }

    // start pending tasks, one at a time
    synchronized void scheduleDownloads(boolean runOnThread) {
        if (runOnThread) {
            for(MTVideoTask task : activeList) {
                // Returning as soon as any runner exists keeps one download at a time; a call
                // starts at most one task, since the next pass sees the new runner, and this
                // return also skips the notification cancel below.
                if (runners.size() > 0) return;
                if (task.state == TaskState.PENDING && findRunner(task) == null) {
                    TaskWorker runner = new TaskWorker(this, task);// Start downloading tasks
                    task.state = TaskState.DOWNLOADING;//Downloading
                    runner.startParts();
                    runners.add(runner);
                    // show the download notification
                    if (notifier != null) notifier.showNotification(task);
                }
            }
            // no running tasks - cancel the notification
            if (runners.size()==0 && notifier!=null) notifier.cancelNotification();
        }else {
            // Not on the handler thread: post an empty message so ScheduleHandler calls back with
            // true, which also lets callers holding a worker's lock return before a new worker
            // starts.
            Message msg = new Message();
            handler.sendMessage(msg);
        }
    }

    /**
     * Matches by reference, so the task must be the stored object from findTask or the active
     * store; null when no worker runs it.
     */
    private TaskWorker findRunner(MTVideoTask task)
    {
        for(Iterator i=runners.iterator(); i.hasNext(); ) {
        	TaskWorker runner = (TaskWorker) i.next();
        	if (runner.getTask() == task) return runner;
        }
        return null;
    }

    /**
     * Posts an auto-cancelling notification under id R.string.app_name, apart from the progress
     * notification's id 0, so a later result replaces an earlier one but not the progress. Tapping
     * opens MainActivity with "fource" set to "paly.<taskId>" for DONE (task 8 gives "paly.8") and
     * "vidaos.Tasks" otherwise; the fixed request code with FLAG_UPDATE_CURRENT makes the latest
     * extras win.
     */
    private void showResultNotification(MTVideoTask task)
    {
        String videoName = task.video.fileName;        
        int iconResId = R.drawable.ic_launcher;
        String doneText = "Download done!";
        if (task.state == TaskState.FAILURE) doneText = "Download failure!";
        
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (task.state == TaskState.DONE) {            	
            	intent.putExtra("fource","paly." + task.taskId);
            }else {
            	intent.putExtra("fource","vidaos.Tasks");
            }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification = new Notification.Builder(context).setSmallIcon(iconResId)
                .setTicker(doneText).setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentTitle(doneText).setContentText(videoName).setContentIntent(pendingIntent).build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.string.app_name, notification);
    }

    /**
     * Passed by TaskWorker to Analytics when it logs progress.
     */
    final int runningCount()
    {
    	return runners.size();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    public final void updateProgress(MTVideoTask task)
    {
        // Saves extra info at most once per 3000 ms while downloading, using startTime as the time
        // of the last save; broadcast and notification update happen on every call.
        if (task.state == TaskState.DOWNLOADING && System.currentTimeMillis() - task.startTime > 3000) {
            // update task info
            task.startTime = System.currentTimeMillis();
        	activeList.saveExtraInfo(task);
        }
        broadcastTask(task);
        if (notifier != null) notifier.updateNotification(task);
    }
    
    /**
     * Called from a part thread through TaskWorker.onPartFinished. The runner is removed before
     * the reschedule so the posted scheduleDownloads(true) finds runners empty and can start the
     * next PENDING task. DONE tasks move to the done store; any other state stays active with its
     * info saved. Only DONE and FAILURE log to Analytics and show a result notification.
     */
    public final synchronized void onRunnerFinished(TaskWorker runner, MTVideoTask task, TaskState finalState) {
        
        task.state = finalState;
        runner.stopped = true;
        runners.remove(runner);
        scheduleDownloads(false);
        if (task.state == TaskState.DONE) {
        	doneList.insertTask(task);
        	activeList.deleteTask(task);
        } else {
        	activeList.updateTask(task);
        	activeList.saveExtraInfo(task);
        }
        if (task.state == TaskState.DONE) {
            Analytics.getInstance().logVideo(7, task.video);
            showResultNotification(task);         
        } else if (task.state == TaskState.FAILURE) {
            Analytics.getInstance().logVideo(8, task.video);
            showResultNotification(task);
        }
        broadcastTask(task);
    }

    // //////////////////////////////////////////////////////////
    // implements CallbackBroadcaster
    @Override
    public final void setOption(String name, String val)
    {
        Settings.setSetting(name, val);
    }

    @Override
    public final void sendActionLog(List lines)
    {
        // The lines are copied so later changes to the caller's list do not reach the dispatch.
        lines = new ArrayList(lines);
        Analytics.getInstance().dispatch(lines);
    }
    @Override
    public final synchronized void queryTasks(List tasks, boolean done) 
    {
        // Appends the stored objects themselves to the caller's list, without clearing it first.
        if (done) {
        	for(final MTVideoTask task : doneList) {
        		tasks.add(task);
        	}
        } else {
            for(final MTVideoTask task : activeList) {
            	tasks.add(task);
            }
        }
    }
    @Override
    public final synchronized void savePlayCount(VideoTask task)
    {
        // Both stores are updated below because the task may be in either.
        MTVideoTask task2 = findTask(task.taskId);
        if (task2 == null) return;
        task2.playCount = task.playCount;
        doneList.updateTask(task2);
        activeList.updateTask(task2);
    }
    @Override
    public final synchronized void pauseTask(VideoTask task)
    {
        MTVideoTask task2 = findTask(task.taskId);
        if (task2 == null) return;
        task2.state = TaskState.PAUSE;
        
        // stopped makes the part threads leave their read loops, and onPartFinished then skips
        // onRunnerFinished, so the runner has to be removed and the parts saved here.
        TaskWorker runner = findRunner(task2);
		if (runner != null) {
		    runner.stopped = true;
		    runners.remove(runner);
		}      
		// With the runner gone, the next PENDING task may start.
		scheduleDownloads(false);
		
        // Persists the PAUSE state and the task's extra info so a later resume has them.
        activeList.updateTask(task2);
        activeList.saveExtraInfo(task2);
    }
    @Override
    public final synchronized void resumeTask(VideoTask task)
    {
        MTVideoTask task2 = findTask(task.taskId);
        if (task2 == null) return;
        // PENDING only queues the task; it starts when scheduleDownloads finds no running worker.
        task2.state = TaskState.PENDING;
        activeList.updateTask(task2);        
		scheduleDownloads(false);
    }
    // adds a new task and returns its id
    @Override
    public final synchronized long addTask(VideoTask task)
    {
        MTVideoTask newTask = new MTVideoTask(task);
        // Example: lastTaskId 8 gives the new task id 9, returned widened to long.
        int taskId = ++lastTaskId;
        newTask.taskId = taskId;
        activeList.insertTask(newTask);
        Analytics.getInstance().logVideo(9, newTask.video);
            scheduleDownloads(false);
        return taskId;
    }
    @Override
    public final synchronized void deleteTask(VideoTask _task)
    {
        MTVideoTask task = findTask(_task.taskId);
        if (task == null) return;

        // The file is removed first; CANCELED stops part threads at their next state check, and
        // stopped keeps the worker from calling onRunnerFinished.
        new File(task.filePath).delete();
        task.state = TaskState.CANCELED;
        TaskWorker runner = findRunner(task);
        if (runner != null) {
            runner.stopped = true;
            runners.remove(runner);
        }            
        // Deleted from both stores since the task may be in either.
        activeList.deleteTask(task);
        doneList.deleteTask(task);
        Analytics.getInstance().logVideo(11, task.video);              
            scheduleDownloads(false);             
    }
}
