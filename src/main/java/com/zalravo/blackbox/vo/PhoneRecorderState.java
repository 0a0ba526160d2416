/*
 * Carries two flags, recording started and capture started, across Android Parcels; the Parcel
 * constructor reads them in the order writeToParcel writes them, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.zalravo.blackbox.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalravo.blackbox.util2.ParcelUtils;

/**
 * 녹화 및 캡쳐 시작 상태에 대한 Parcelable VO 클래스입니다.
 */
public class PhoneRecorderState implements Parcelable
{
	public static final String EXT_GPSDATA = "EXT_GPSDATA";
	private boolean isStarted;
	private boolean isCaptureStarted;

	/**
	 * Both flags start false.
	 */
	public PhoneRecorderState()
	{
	}

	public PhoneRecorderState(boolean isStarted, boolean isCaptureStarted)
	{
		this.isStarted = isStarted;
		this.isCaptureStarted = isCaptureStarted;
	}

	/**
	 * isStarted is read first, then isCaptureStarted, matching writeToParcel; swapping the order
	 * on one side swaps the two flags on the receiving end.
	 */
	public PhoneRecorderState(Parcel parcel)
	{
		isStarted = ParcelUtils.readBoolean(parcel);
		isCaptureStarted = ParcelUtils.readBoolean(parcel);
	}

	public static final Parcelable.Creator<PhoneRecorderState> CREATOR = new Parcelable.Creator<PhoneRecorderState>()
	{
		@Override public PhoneRecorderState createFromParcel(Parcel parcel) {
			return new PhoneRecorderState(parcel);
		}

		@Override public PhoneRecorderState[] newArray(int size) {
			return new PhoneRecorderState[size];
		}
	};

	/**
	 * Returns 0 because only two plain booleans are written and no file descriptors.
	 */
	@Override public int describeContents() {
		return 0;
	}

	public boolean isCaptureStarted() {
		return isCaptureStarted;
	}

	public boolean isStarted() {
		return isStarted;
	}

	public void setCaptureStarted(boolean captureStarted) {
		isCaptureStarted = captureStarted;
	}

	public void setStarted(boolean started) {
		isStarted = started;
	}

	@Override public void writeToParcel(Parcel parcel, int i) {
		ParcelUtils.writeBoolean(parcel, isStarted);
		ParcelUtils.writeBoolean(parcel, isCaptureStarted);
	}
}
