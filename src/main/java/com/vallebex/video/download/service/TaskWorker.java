/*
 * Runs one task: startParts starts a PartDownloader thread for each unfinished part, writeData
 * lets those threads write into one shared RandomAccessFile under the worker's lock while updating
 * progress, speed and analytics, and onPartFinished reports to DownloadManager when the last
 * thread ends. stopped is set by the manager on pause or delete; it halts the threads and
 * suppresses the final report.
 */
package com.vallebex.video.download.service;

import com.vallebex.video.download.TaskState;
import com.vallebex.video.download.VideoTask;
import com.vallebex.video.support.Analytics;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

final class TaskWorker
{
    private DownloadManager manager;
    MTVideoTask task;
    /**
     * PartDownloaders still running; onPartFinished reports only once this is empty.
     */
    ArrayList partThreads = new ArrayList();
    SpeedCounter speedCounter = new SpeedCounter();
    RandomAccessFile file;// As a file read and write operations 
    boolean stopped = false;
    /**
     * Set when progress crosses 30% or 70% and cleared once logged.
     */
    boolean progressNotified = false;

    public TaskWorker(DownloadManager manager, MTVideoTask task)
    {
        super();
        this.manager = manager;
        this.task = task;
    }

    // split the task into parts and start a thread for each unfinished part
    final synchronized void startParts()
    {
        task.splitIntoSegments();		
    	for (FilePart part : task.segments) {
            if (part.isDone()) continue;
            // A part that already has a downloader is skipped, so a second call does not start
            // duplicate threads.
            if (part.thread != null) continue;
            PartDownloader downloader = new PartDownloader(this);
            downloader.part = part;
            part.thread = downloader;
            Thread thread = new Thread(downloader);// downloader is a runnable object
            partThreads.add(downloader);
            thread.start();
		}
    }
    
    // when a thread done
    final synchronized void onPartFinished(PartDownloader downloader)
    {
        partThreads.remove(downloader);
        FilePart part = downloader.part;
        if ( part == null ) return;
        part.thread = null;
        // Only the last thread to end reports, and not after pause or delete. If every segment is
        // done the task is DONE; otherwise its current state is passed on, e.g. FAILURE set by a
        // part that gave up.
        if (partThreads.size() == 0 && !stopped) {
        	if (task.isAllSegmentsDone()) {
        		manager.onRunnerFinished(this, task, TaskState.DONE);
        	}
        	else {
        		manager.onRunnerFinished(this, task, task.state);
        	}
        }
    }

    final synchronized void onStart() {
    }
    
    // write data - sync with PartDownloader threads
    final synchronized void writeData(FilePart part, byte data[], int size) throws IOException
    {
        // The file opens on the first write and is sized to the full video so each part can write
        // at its own offset.
        if (file == null) {        	
        	
            file = new RandomAccessFile(task.filePath, "rw");// open the file for reading and writing
            file.setLength(task.video.totalSize); // preallocate file
        }
        file.seek(part.position);// To move the file pointer to the specified location		
        file.write(data, 0, size);
        // After a stop the bytes are still written but position is not advanced, so a resumed part
        // requests them again.
        if (!stopped) {
            part.position += size;
            long oldBytes = task.downloadedBytes;
            task.downloadedBytes += size;
            long newBytes = task.downloadedBytes;
            task.updateProgress();
            // addBytes returns true only when more than 300 ms have passed since the current
            // sample began, which limits how often speed and the manager's progress are updated.
            if ( speedCounter.addBytes(size) ) {
                // speed changed
                task.speed = speedCounter.getSpeed();
                if (!stopped) manager.updateProgress(task);
            }
            // Example: a total of 1000 bytes gives thresholds 300 and 700, and going from 290 to
            // 310 sets the flag. Logging waits until the counter has more than 30 samples, and
            // only speeds below 1 MiB/s are logged, with the percentage downloaded.
            if (oldBytes < task.video.totalSize * 30L / 100L && newBytes >= task.video.totalSize * 30L / 100L)
                progressNotified = true;
            else if (oldBytes < task.video.totalSize * 70L / 100L && newBytes >= task.video.totalSize * 70L / 100L)
                progressNotified = true;
            if (progressNotified && speedCounter.hasEnoughSamples()) {
                progressNotified = false;
                if (task.speed < 1024 * 1024)
                    Analytics.getInstance().logProgress(task.video, task.speed, manager.runningCount(), (int) (task.downloadedBytes * 100 / task.video.totalSize));
            }
        }
    }

    public final VideoTask getTask()
    {
        return task;
    }
}
