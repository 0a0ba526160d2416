/*
 * Tracks one drive for display: accumulated distance in metres, current and maximum speed in km/h,
 * start time, start and last addresses, and the last GPS fix. GPS fixes arrive through
 * setLastLocation, which adds the step distance and updates the speeds; start() stamps the start
 * time, and resetRecord clears everything. Getters report km/m and km/h when
 * AppSettings.getOrientationIndex returns 1, and mi/yd and mph otherwise. getDriveInfoText joins
 * these values into multi-line text.
 */
package com.zalravo.blackbox.vo.media;

import android.content.Context;
import android.location.Location;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.util2.DateFormats;
import com.zalravo.blackbox.util2.FileUtils2;

import java.util.Date;

public class DriveInfo {

	private Context context;

	private double driveDistance; // 무조건 M 단위임.
	private int speed;
	private int maxSpeed;

	private long startDriveTime;

	private String startAddress;
	private String lastAddress;

	private Location lastLocation;

	public DriveInfo(Context context) {
		this.context = context;
		resetRecord();
	}
	
	public void addDriveDistance(double plus_m) {
		driveDistance += plus_m;
	}

	// 긴 위도, 경도가 short 위도 경도와 이동한 거리를 구해서 driveDistance에 합친다.
	public void addDriveDistance(double longLat, double longLng,
			double shortLat, double shortLng) {
		// Location.distanceBetween stores the distance in metres in dist[0]; the other slots
		// receive bearings, which are ignored here.
		float[] dist = new float[4];
		Location.distanceBetween(longLat, longLng, shortLat, shortLng, dist);
		addDriveDistance(dist[0]);
		return;
	}

	public void checkMaxSpeed(int speed) {
		if (maxSpeed < speed) {
			maxSpeed = speed;
		}
	}

	public int getAvgSpeed_KPH() {
		// Metres divided by milliseconds, times 3600, gives km/h; for example 10000 m over 600000
		// ms gives 60. Before start() the drive time is 0, so the double division gives Infinity,
		// which casts to Integer.MAX_VALUE, or NaN when the distance is also 0, which casts to 0.
		return (int) ((driveDistance / (double) getDriveTime()) * 3600);
	}

	public int getAvgSpeed_MPH() {
		// Converts the already truncated km/h value, so 60 km/h gives 37 mph.
		return (int) (0.6214f * getAvgSpeed_KPH());
	}

	public long getCurrTime() {
		return new Date().getTime();
	}

	public String getDriveDisntanceUnit() {
		// Index 1 picks km or m with a 1000 m switch. Otherwise the distance is converted to yards
		// (metres / 0.9144), and 1760 yards is the switch from yd to mi.
		if (AppSettings.getOrientationIndex(context) == 1) {
			// 한국
			return driveDistance >= 1000 ? "km" : "m";
		} else {
			// 미국
			return driveDistance / 0.9144 >= 1760 ? "mi" : "yd";
		}
	}

	/**
	 * Returns metres (yards for non-metric) below the threshold, and km (miles) above it. Read the
	 * value together with getDriveDisntanceUnit.
	 */
	public double getDriveDistance() {
		// For example, 2500 m gives 2.5 (km). In the other mode, 2000 m is about 2187 yd, which is
		// above 1760, so the result is about 1.24 (mi).
		if (AppSettings.getOrientationIndex(context) == 1) {
			// 한국
			return driveDistance > 1000 ? driveDistance / 1000 : driveDistance;

		} else {
			// 미국
			double driveYards = driveDistance / 0.9144;
			return driveYards > 1760 ? driveYards / 1760 : driveYards;
		}
	}

	public String getDriveInfoText() {
		// Both branches build the same seven lines; only the two speed lines differ, using km/h or
		// mph. Elapsed time subtracts whole seconds of the start time from whole seconds of now,
		// so it is meaningful only after start().
		int orientIdx = AppSettings.getOrientationIndex(context);
		String datetimePattern = RecordingUtils.getDateTimePattern(context);
		if (orientIdx == 1) { // 한국
			return AppUtils.getLocalizedString(context, R.string.drive_info_route_start) + " " +
					DateFormats.formatMillis(getStartDriveTime(), datetimePattern) + "\n" +
					AppUtils.getLocalizedString(context, R.string.drive_info_speed) + " " +getSpeed() +"km/h\n" +
					AppUtils.getLocalizedString(context, R.string.drive_info_avg_speed) + " " +getAvgSpeed_KPH() + "km/h\n" +
					AppUtils.getLocalizedString(context, R.string.drive_info_distance) + " " +getDriveDistance() +
					getDriveDisntanceUnit() + "\n" +
					AppUtils.getLocalizedString(context, R.string.drive_info_time) + " " +FileUtils2.formatDuration((getCurrTime()/1000) - (getStartDriveTime()/1000)) + "\n" +
					AppUtils.getLocalizedString(context, R.string.drive_info_route_start_addr) + " " +getStartAddress() + "\n" +
					AppUtils.getLocalizedString(context, R.string.drive_info_route_last_addr) + " " +getLastAddress();
		} else { // 미국
			return AppUtils.getLocalizedString(context, R.string.drive_info_route_start) + " " +
					DateFormats.formatMillis(getStartDriveTime(), datetimePattern) + "\n" +
					AppUtils.getLocalizedString(context, R.string.drive_info_speed) + " " +getSpeed_MPH() +"mph\n" +
					AppUtils.getLocalizedString(context, R.string.drive_info_avg_speed) + " " +getAvgSpeed_MPH() + "mph\n" +
					AppUtils.getLocalizedString(context, R.string.drive_info_distance) + " " +getDriveDistance() +
					getDriveDisntanceUnit() + "\n" +
					AppUtils.getLocalizedString(context, R.string.drive_info_time) + " " +FileUtils2.formatDuration((getCurrTime()/1000) - (getStartDriveTime()/1000)) + "\n" +
					AppUtils.getLocalizedString(context, R.string.drive_info_route_start_addr) + " " +getStartAddress() + "\n" +
					AppUtils.getLocalizedString(context, R.string.drive_info_route_last_addr) + " " +getLastAddress();
		}
	}
	
	public long getDriveTime() {
		// A start time of 0 means start() has not run since the last reset, so the elapsed time
		// reads 0.
		if (startDriveTime > 0) {
			return getCurrTime() - startDriveTime;
		}
		return 0;
	}

	public int getDriveTimeSec() {
		return (int) (getDriveTime() / 1000);
	}

	public String getLastAddress() {
		// A null or empty address falls back to the raw "latitude,longitude" of the last fix, or
		// to an empty string when there is no fix.
		if (lastAddress == null || "".equals(lastAddress)) {
			if (lastLocation != null) {
				return lastLocation.getLatitude() + ","
						+ lastLocation.getLongitude();
			}
			return "";
		}
		return lastAddress;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public int getMaxSpeed_KPH() {
		return maxSpeed;
	}

	public int getMaxSpeed_MPH() {
		return (int) (0.6214f * maxSpeed);
	}

	public float getOneStepDistance(Location nowLocation) {
		// With no previous fix there is no step, so this returns 0. The distance is in metres, and
		// no state changes.
		if (lastLocation == null) {
			return 0;
		}
		float[] dist = new float[4];
		Location.distanceBetween(lastLocation.getLatitude(),
				lastLocation.getLongitude(), nowLocation.getLatitude(),
				nowLocation.getLongitude(), dist);
		return dist[0];
	}

	public double getRealSpeed() {
		// Location speed is in m/s, and ×3600/1000 converts it to km/h. A fix must already be set.
		return lastLocation.getSpeed() * 3600 / 1000f;
	}

	public double getRealSpeed_MPH() {
		return getRealSpeed() * 0.621399998664856;
	}

	public int getRecordingTimeStr() {
		// Whole seconds since start, the same value as getDriveTimeSec.
		long current = getDriveTime();
		return (int) (current / 1000);
	}

	public int getSpeed() {
		return speed;
	}

	public int getSpeed_MPH() {
		return (int) (0.6214f * speed);
	}

	public String getStartAddress() {
		// With no start address this shows the latest fix, not the first one, with six decimals
		// for each coordinate.
		if (ValueUtils.isEmpty(startAddress)) {
			if (lastLocation != null) {
				return String.format("%.6f", lastLocation.getLatitude()) + ","
						+ String.format("%.6f", lastLocation.getLongitude());
			}
			return "";
		} else {
			return startAddress;
		}
	}

	public long getStartDriveTime() {
		return startDriveTime;
	}

	public void resetRecord() {
		// The constructor also runs this, so a new instance starts empty with a start time of 0.
		driveDistance = 0;
		maxSpeed = 0;

		speed = 0;

		startDriveTime = 0;
		startAddress = "";
		lastAddress = "";
		lastLocation = null;
	}

	public void setDriveDistance(double driveDistance) {
		this.driveDistance = driveDistance;
	}
	
	public void setLastAddress(String lastAddress) {
		// While the start address is empty, the address received here also becomes the start
		// address.
		if (ValueUtils.isEmpty(this.startAddress)) {
			setStartAddress(lastAddress);
		}
		this.lastAddress = lastAddress;
	}

	public void setLastLocation(Location lastLocation) {
		// Distance grows only when a previous fix exists and the new fix reports speed above 0, so
		// readings while stationary add nothing. The argument must not be null because its speed
		// is read.
		if (this.lastLocation != null && lastLocation.getSpeed() > 0) {
			addDriveDistance(this.lastLocation.getLatitude(),
					this.lastLocation.getLongitude(),
					lastLocation.getLatitude(), lastLocation.getLongitude());
		}

		// 속도체크
		int nowSpeed = (int) (lastLocation.getSpeed() * 3600 / 1000f);
		// nowSpeed is m/s converted to km/h and truncated, so 10 m/s gives 36. The maximum only
		// rises until resetRecord.
		checkMaxSpeed(nowSpeed);

		this.speed = nowSpeed;
		this.lastLocation = lastLocation;
	}

	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public void setStartDriveTime(long startDriveTime) {
		this.startDriveTime = startDriveTime;
	}

	public void start() {
		// Stamps wall-clock milliseconds; getDriveTime and the average speeds count from this
		// moment.
		setStartDriveTime(getCurrTime());
	}

}
