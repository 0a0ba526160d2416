/*
 * Parcelable record describing one saved video: its own index and a parent index, file name and
 * size, orientation, recording time, size string, memo, title, and save, start and end timestamps.
 * Instances are built with the field constructor or the setters, copied by clone, and passed
 * across Android parcels. writeToParcel and the Parcel constructor must write and read the same
 * twelve values in the same order.
 */
package com.zalravo.blackbox.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportData implements Parcelable {

	public static final String EXT_REPORTDATA = "EXT_REPORTDATA";

	/**
	 * The field constructor does not set this, so it stays 0 until setIdx, clone or the Parcel
	 * constructor assigns it.
	 */
	private long idx;

	private long parentIdx;

	private String fileName;
	
	private long fileSize;
	
	private int orientation;

	private long recordingTime;
	
	private String videoSize;
	
	private String memo;
	
	private long saveTime;
	
	private long startTime;
	
	private long endTime;

	private String title;
	
	public ReportData() {
		super();
	}

	public ReportData(long parentIdx, String fileName, long fileSize, int orientation, long recordingTime, String videoSize, String memo, long saveTime, long startTime, long endTime, String title) {
		super();
		this.parentIdx = parentIdx;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.orientation = orientation;
		this.recordingTime = recordingTime;
		this.videoSize = videoSize;
		this.memo = memo;
		this.saveTime = saveTime;
		this.startTime = startTime;
		this.endTime = endTime;
		this.title = title;
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them, with parentIdx last. Adding,
	 * removing or reordering a value on one side without the other shifts every later value into
	 * the wrong member.
	 */
	public ReportData(Parcel in) {
		this.idx = in.readLong();
		this.fileName = in.readString();
		this.fileSize = in.readLong();
		this.orientation = in.readInt();
		this.recordingTime = in.readLong();
		this.videoSize = in.readString();
		this.memo = in.readString();
		this.saveTime = in.readLong();
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.title = in.readString();
		this.parentIdx = in.readLong();
	}

	@Override
	public ReportData clone() {
		// The field constructor has no idx parameter, so idx is copied separately below. The copy
		// shares the same String references, which is harmless because strings are immutable.
		ReportData data = new ReportData(parentIdx, fileName, fileSize, orientation, recordingTime, videoSize, memo, saveTime, startTime, endTime, title);
		data.idx = this.idx;
		return data;
	}

	/**
	 * Parcelable needs this public static CREATOR; Android uses it to rebuild single objects and
	 * arrays from a Parcel.
	 */
	public static final Creator<ReportData> CREATOR = new Creator<ReportData>() {

		@Override
		public ReportData createFromParcel(Parcel in) {
			return new ReportData(in);
		}

		@Override
		public ReportData[] newArray(int size) {
			return new ReportData[size];
		}

	};

	@Override
	public int describeContents() {
		// Zero because no field holds a file descriptor.
		return 0;
	}

	public long getEndTime() {
		return endTime;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	
	public long getIdx() {
		return idx;
	}
	
	public String getMemo() {
		return memo;
	}
	
	public int getOrientation() {
		return orientation;
	}

	public long getParentIdx() {
		return parentIdx;
	}

	public long getRecordingTime() {
		return recordingTime;
	}
	
	public long getSaveTime() {
		return saveTime;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getVideoSize() {
		return videoSize;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setIdx(long idx) {
		this.idx = idx;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setParentIdx(long parentIdx) {
		this.parentIdx = parentIdx;
	}

	public void setRecordingTime(long recordingTime) {
		this.recordingTime = recordingTime;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideoSize(String videoSize) {
		this.videoSize = videoSize;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout that ReportData(Parcel) reads back, so keep the two in
		// step. Null strings pass through writeString and readString as null.
		dest.writeLong(idx);
		dest.writeString(fileName);
		dest.writeLong(fileSize);
		dest.writeInt(orientation);
		dest.writeLong(recordingTime);
		dest.writeString(videoSize);
		dest.writeString(memo);
		dest.writeLong(saveTime);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeString(title);
		dest.writeLong(parentIdx);
	}

}
