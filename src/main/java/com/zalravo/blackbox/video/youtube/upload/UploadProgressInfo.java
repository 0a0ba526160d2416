/*
 * Holds one snapshot of upload progress (total, progress, remaining time and speed) and can be
 * passed between components as a Parcel.
 */
package com.zalravo.blackbox.video.youtube.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadProgressInfo implements Parcelable {

    /**
     * UploadNotifier treats a total of zero or less as unknown and shows no progress bar for it.
     */
    public long overallTotal;
    public long overallProgress;
    public long timeRemaining;
    public float currentSpeed;


    public UploadProgressInfo(long total, long progress, long time, float speed) {
        this.overallTotal = total;
        this.overallProgress = progress;
        this.timeRemaining = time;
        this.currentSpeed = speed;
    }

    /**
     * Fields are read in the same order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    public UploadProgressInfo(Parcel parcel) {
        this.overallTotal = parcel.readLong();
        this.overallProgress = parcel.readLong();
        this.timeRemaining = parcel.readLong();
        this.currentSpeed = parcel.readFloat();
    }

    public int describeContents() {
        return 0;
    }


    public static final Creator<UploadProgressInfo> CREATOR = new Creator<UploadProgressInfo>() {
        public UploadProgressInfo createFromParcel(Parcel in) {
            return new UploadProgressInfo(in);
        }

        public UploadProgressInfo[] newArray(int size) {
            return new UploadProgressInfo[size];
        }
    };


    /**
     * UploadNotifier logs this text on every progress update.
     */
    public String toString() {
        return "UploadProgressInfo{mOverallTotal=" + this.overallTotal + ", mOverallProgress=" + this.overallProgress + ", mTimeRemaining=" + this.timeRemaining + ", mCurrentSpeed=" + this.currentSpeed + '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.overallTotal);
        dest.writeLong(this.overallProgress);
        dest.writeLong(this.timeRemaining);
        dest.writeFloat(this.currentSpeed);
    }


}
