/*
 * Rebuilds tasks from a parcel through VideoTask's Parcel constructor and makes typed arrays for
 * Parcelable readers.
 */
package com.vallebex.video.download;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoTaskCreator implements Parcelable.Creator<VideoTask> {
    public final VideoTask createFromParcel(Parcel in) {
        return new VideoTask(in);
    }

    public final VideoTask[] newArray(int size) {
        return new VideoTask[size];
    }
}
