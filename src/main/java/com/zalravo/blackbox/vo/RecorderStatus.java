/*
 * Shares whether recording and capture are running as a Parcelable, with EXT_RECORDERSTATUS as its
 * key string. Data leaves through writeToParcel and comes back through CREATOR and the Parcel
 * constructor, both flags in fixed order.
 */
package com.zalravo.blackbox.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util2.ParcelUtils;

/**
 * 녹화 및 캡쳐 시작 여부에 대한 정보를 공유하는 Parcelable 포맷 VO입니다.
 */
public class RecorderStatus implements Parcelable
{
	public static final String EXT_RECORDERSTATUS = "EXT_RECORDERSTATUS";
	private static final Logger logger = new Logger(RecorderStatus.class);

	boolean isRecordingStarted; // 녹화 시작 여부
	boolean isCaptureStarted; // 캡쳐 시작 여부

	/**
	 * Reads isRecordingStarted then isCaptureStarted, the order writeToParcel writes them;
	 * changing one side alone swaps the flags after transfer.
	 */
	public RecorderStatus(Parcel parcel)
	{
		isRecordingStarted = ParcelUtils.readBoolean(parcel);
		isCaptureStarted = ParcelUtils.readBoolean(parcel);
	}

	/**
	 * Leaves both flags false.
	 */
	public RecorderStatus()
	{
	}

	/**
	 * The first argument sets the recording flag and the second the capture flag.
	 */
	public RecorderStatus(boolean isRecording, boolean isCaptureStarted)
	{
		this.isRecordingStarted = isRecording;
		this.isCaptureStarted = isCaptureStarted;
	}

	public static final Parcelable.Creator<RecorderStatus> CREATOR = new Parcelable.Creator<RecorderStatus>()
	{
		@Override public RecorderStatus createFromParcel(Parcel parcel) {
			return new RecorderStatus(parcel);
		}

		@Override public RecorderStatus[] newArray(int size) {
			return new RecorderStatus[size];
		}
	};

	/**
	 * Returns 0 because only two plain booleans are written, with no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public boolean isCaptureStarted() {
		return isCaptureStarted;
	}

	public boolean isRecordingStarted() {
		return isRecordingStarted;
	}

	public void setCaptureStarted(boolean captureStarted) {
		isCaptureStarted = captureStarted;
	}

	public void setRecordingStarted(boolean recordingStarted) {
		isRecordingStarted = recordingStarted;
	}

	public void writeToParcel(Parcel parcel, int flag) {
		ParcelUtils.writeBoolean(parcel, isRecordingStarted);
		ParcelUtils.writeBoolean(parcel, isCaptureStarted);
	}
}
