package com.vallebex.video.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Goes through the package-private VideoTask constructor because the Parcel constructor is
 * private.
 */
final class VideoTaskCreator implements Parcelable.Creator<VideoTask> {
    public final VideoTask createFromParcel(Parcel in) {
        return new VideoTask(in, (byte) 0);
    }

    public final VideoTask[] newArray(int size) {
        return new VideoTask[size];
    }
}
