/*
 * Receives each task update after DownloadClient has merged it.
 */
package com.vallebex.video.download;

public interface TaskUpdateListener {
    public void onTaskUpdated(VideoTask task);
}
