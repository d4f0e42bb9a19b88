/*
 * Holds one download: the Video, the target file path, progress counters, speed, state, play count
 * and a selection flag for the list UI. It is Parcelable so it can pass between client and
 * service. selected is not written to the parcel, so it stays local.
 */
package com.vallebex.video.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallebex.video.support.Utils;

import java.io.Serializable;

@SuppressWarnings({ "rawtypes" })
public class VideoTask implements Parcelable, Serializable {
    public int taskId;

    public String filePath;

    public double speed = 0;

    public long downloadedBytes = 0;

    public long startOffset = 0;

    public TaskState state = TaskState.PENDING;

    public Video video;

    public int playCount = 0;

    public boolean selected = false;

    public VideoTask() {
    }

    // Shares the same Video object and copies only the listed fields; startOffset and playCount
    // keep their defaults.
    public VideoTask(VideoTask task) {
        this.video = task.video;
        this.taskId = task.taskId;
        this.filePath = task.filePath;
        this.downloadedBytes = task.downloadedBytes;
        this.state = task.state;
        this.selected = task.selected;
        this.speed = task.speed;
    }

    // The read order must match writeToParcel. The state travels as a TaskState code, and the
    // Video is read inline from the same Parcel, not as a nested parcelable. Used by
    // VideoTaskCreator.
    VideoTask(Parcel parcel) {
        this.taskId = parcel.readInt();
        this.filePath = parcel.readString();
        this.speed = parcel.readDouble();
        this.downloadedBytes = parcel.readLong();
        this.startOffset = parcel.readLong();
        this.state = TaskState.fromCode(parcel.readInt());
        this.playCount = parcel.readInt();
        this.video = new Video(parcel);
    }

    // taskId stays 0 until the service assigns one in createTask.
    public VideoTask(Video video, String path) {
        this.video = video;
        this.filePath = path;
        this.taskId = 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.taskId);
        dest.writeString(this.filePath);
        dest.writeDouble(this.speed);
        dest.writeLong(this.downloadedBytes);
        dest.writeLong(this.startOffset);
        dest.writeInt(TaskState.toCode(this.state));
        dest.writeInt(this.playCount);
        this.video.writeToParcel(dest, flags);
    }

    // Returns a float percentage; for example, 512 of 2048 bytes gives 25.0. A totalSize of 0
    // gives Infinity or NaN rather than an exception.
    public float getProgress() {
        return 100.0F * this.downloadedBytes / this.video.totalSize;
    }

    public String getSpeedText() {
        return Utils.formatSpeed(this.speed);
    }

    public String getTotalSizeText() {
        return Utils.formatSize(this.video.totalSize);
    }

    public String getDownloadedSizeText() {
        return Utils.formatSize(this.downloadedBytes);
    }

    // Parcelable readers use this to rebuild tasks through the Parcel constructor.
    public static final Parcelable.Creator<VideoTask> CREATOR = new VideoTaskCreator();
}
