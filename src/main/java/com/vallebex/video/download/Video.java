/*
 * Carries one video's metadata, built from a VideoInfo or read from a parcel, for use by download
 * tasks. The VideoInfo constructor also makes sure the file name ends in an extension derived from
 * formatCode. The Parcel constructor and writeToParcel must keep the same field order, because
 * VideoTask writes and reads a Video inside its own parcel.
 */
package com.vallebex.video.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallebex.video.resource.VideoInfo;
import com.vallebex.video.support.Utils;
import com.vallebex.video.support.VideoFormatChecker;

import java.io.Serializable;

public class Video implements Parcelable, Serializable {
    public int fid;
    public String thumbUrl;
    /**
     * Defaults to "1", which getExtension maps to mp4.
     */
    public String formatCode = "1";
    public int playable = 0;
    public String title = "";
    public String subtitle = "";
    public String note = "";
    public String fileName;
    public String displayName;
    public String key;
    public String sourceUrl;
    public int width;
    public int pid;
    public int searchIndex = -1;
    public long totalSize;

    public Video() {
    }

    /**
     * Reads fields in exactly writeToParcel's order, so a change to one must be mirrored in the
     * other.
     */
    public Video(Parcel p) {
        this.fileName = p.readString();
        this.displayName = p.readString();
        this.key = p.readString();
        this.sourceUrl = p.readString();
        this.thumbUrl = p.readString();
        this.formatCode = p.readString();
        this.width = p.readInt();
        this.fid = p.readInt();
        this.pid = p.readInt();
        this.searchIndex = p.readInt();
        this.totalSize = p.readLong();

        this.title = p.readString();
        this.subtitle = p.readString();
        this.playable = p.readInt();
        this.note = p.readString();
    }

    public Video(VideoInfo videoInfo) {
        this.fileName = videoInfo.getFileName();
        this.totalSize = videoInfo.getTotalSize();
        this.fid = videoInfo.getFid();
        this.pid = videoInfo.getPid();
        this.key = videoInfo.getHash();
        this.displayName = videoInfo.getDisplayName();
        this.formatCode = videoInfo.getFormat();
        this.sourceUrl = videoInfo.getSourceUrl();
        this.thumbUrl = videoInfo.getThumbUrl();
        this.width = videoInfo.getWidth();

        this.title = videoInfo.getTitle();
        this.subtitle = videoInfo.getSubtitle();
        this.playable = videoInfo.getPlayable();
        this.searchIndex = videoInfo.position;
        this.note = videoInfo.getNote();

        // An empty or missing file name falls back to displayName when that is non-null.
        if (this.fileName == null || this.fileName.length() <= 0) {
            if (this.displayName != null) {
                this.fileName = this.displayName;
            }
        }

        // With formatCode "1": clip becomes clip.mp4, and clip. becomes clip.mp4 without a doubled
        // dot. clip.xyz becomes clip.xyz.mp4 if the format checker rejects xyz. An empty name
        // becomes UnknowVideo.mp4.
        if (this.fileName != null && this.fileName.length() > 0) {
            int pos = this.fileName.lastIndexOf(".");
            if (pos < 0) {
                this.fileName += ("." + getExtension());
            } else if (!VideoFormatChecker.isSupportedFormat(this.fileName.substring(pos + 1))) {
                if (pos != this.fileName.length() - 1) {
                    this.fileName += ".";
                }
                this.fileName += getExtension();
            }
        } else {
            this.fileName = "UnknowVideo." + getExtension();
        }
    }

    /**
     * Codes 1, 2 and 3 give mp4, 3gp and avi. Any other code, including the fallback 0 passed to
     * Utils.parseIntOr, gives an empty string, so a name can end in a bare dot.
     */
    private String getExtension() {
        String ret = "";
        int formatCodeInt = Utils.parseIntOr(this.formatCode, 0);
        switch (formatCodeInt) {
        case 1:
            ret = "mp4";
            break;
        case 2:
            ret = "3gp";
            break;
        case 3:
            ret = "avi";
            break;
        }
        return ret;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeString(this.displayName);
        dest.writeString(this.key);
        dest.writeString(this.sourceUrl);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.formatCode);
        dest.writeInt(this.width);
        dest.writeInt(this.fid);
        dest.writeInt(this.pid);
        dest.writeInt(this.searchIndex);
        dest.writeLong(this.totalSize);

        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeInt(this.playable);

        dest.writeString(this.note);
    }
}
