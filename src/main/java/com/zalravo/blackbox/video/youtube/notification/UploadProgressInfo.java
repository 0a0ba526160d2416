/*
 * Value object for one upload progress report, passed to IUploaderClient.onUploadProgress and sent
 * across processes as a Parcelable. UploadNotification reads mOverallTotal at or below zero as an
 * unknown size and then shows text only.
 */
package com.zalravo.blackbox.video.youtube.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadProgressInfo implements Parcelable {
    public long mOverallTotal;

    public long mOverallProgress;

    public long mTimeRemaining;

    public float mCurrentSpeed;

    /**
     * Android uses this factory to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<UploadProgressInfo> CREATOR = new Creator<UploadProgressInfo>() {
        public UploadProgressInfo createFromParcel(Parcel source) {
            return new UploadProgressInfo(source);
        }

        public UploadProgressInfo[] newArray(int size) {
            return new UploadProgressInfo[size];
        }
    };

    /**
     * The write order here (total, progress, remaining time, speed) must match the read order in
     * the Parcel constructor, or the fields swap values.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mOverallTotal);
        dest.writeLong(this.mOverallProgress);
        dest.writeLong(this.mTimeRemaining);
        dest.writeFloat(this.mCurrentSpeed);
    }

    public UploadProgressInfo(Parcel source) {
        this.mOverallTotal = source.readLong();
        this.mOverallProgress = source.readLong();
        this.mTimeRemaining = source.readLong();
        this.mCurrentSpeed = source.readFloat();
    }

     public UploadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        this.mOverallTotal = overallTotal;
        this.mOverallProgress = overallProgress;
        this.mTimeRemaining = timeRemaining;
        this.mCurrentSpeed = currentSpeed;
    }
    
     public String toString() {
        return "UploadProgressInfo{" + "mOverallTotal=" + this.mOverallTotal + ", mOverallProgress=" + this.mOverallProgress + ", mTimeRemaining=" + this.mTimeRemaining + ", mCurrentSpeed=" + this.mCurrentSpeed + '}';
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }
}
