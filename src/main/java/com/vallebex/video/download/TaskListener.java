package com.vallebex.video.download;

/**
 * onListChanged(true) means the done list changed, and false means the pending list changed.
 */
interface TaskListener {

    public void onTaskUpdated(VideoTask task);

    public abstract void onListChanged(boolean doneList);
}
