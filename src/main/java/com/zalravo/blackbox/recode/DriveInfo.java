/*
 * Accumulates statistics for one drive from location fixes: distance in meters, current and
 * maximum speed in km/h, start time, and start and last addresses. Output switches between metric
 * and imperial units by the RecordPreferences speed type, where 1 means metric. start() stamps the
 * start time and setLastLocation feeds each fix. Time-based getters compare the start time with
 * the current clock. resetRecord returns everything to a not-started state in which drive time
 * reads 0.
 */
package com.zalravo.blackbox.recode;

import android.content.Context;
import android.location.Location;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.util.DateUtil;
import com.zalravo.blackbox.util.Util;

import java.util.Date;

public class DriveInfo {
    private Context context;
    private String lastAddress;
    private String startAddress;

    private Location lastLocation;

    private int maxSpeed;

    private int speed;

    private double driveDistance;// meter

    private long startDriveTime;


    public DriveInfo(Context context) {
        this.context = context;
        resetRecord();
    }

    public void addDriveDistance(double driveDistance) {
        this.driveDistance = this.driveDistance + driveDistance;
    }

    public void addDriveDistance(double startLat, double startLon, double endLat, double endLon) {
        float results[] = new float[4];
        // distanceBetween writes the distance in meters into results[0] and bearings into the
        // later slots, which are ignored here.
        Location.distanceBetween(startLat, startLon, endLat, endLon, results);

        addDriveDistance(results[0]);
    }

    /**
     * Only ever raises the maximum; it goes back down only through resetRecord or setMaxSpeed.
     */
    public void checkMaxSpeed(int speed) {
        if (maxSpeed < speed) {
            maxSpeed = speed;
        }
    }

    public long getCurrTime() {
        Date d2 = new Date();
        return d2.getTime();
    }

    public void resetRecord() {
        driveDistance = 0;
        maxSpeed = 0;
        speed = 0;
        startDriveTime = 0L;
        startAddress = "";
        lastAddress = "";
        lastLocation = null;
    }

    public void start() {
        setStartDriveTime(getCurrTime());
    }

    public void setLastLocation(Location location){
        // Distance is added only when an earlier fix exists and the new fix reports a nonzero
        // speed, so stationary GPS jitter adds nothing. The first fix only sets the baseline, and
        // lastLocation is updated either way.
        if(lastLocation!=null && location.getSpeed() > 0){

            addDriveDistance(
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude(),
                    location.getLatitude(),
                    location.getLongitude());
        }

        // Converts m/s to km/h and truncates; for example 10 m/s gives 10 × 3600 / 1000 = 36.
        int speed = (int)(location.getSpeed()*3600/1000);
        checkMaxSpeed(speed);

        setSpeed(speed);
        lastLocation = location;

    }

    public int getAvgSpeed_KPH(){
        // Meters per millisecond times 3600 is km/h; for example 10,000 m over 600,000 ms gives
        // 60. Before start() the drive time is 0, so the division yields NaN (0 m, cast to 0) or
        // Infinity (cast to Integer.MAX_VALUE).
        return (int)(driveDistance/(double)getDriveTime() * 3600);
    }

    public int getAvgSpeed_MPH(){
        // Converts km/h to mph and truncates, so 60 km/h becomes 37.
        return (int)(getAvgSpeed_KPH() * 0.6214f);
    }


    public void setStartDriveTime(long startDriveTime) {
        this.startDriveTime = startDriveTime;
    }

    public String getLastAddress() {

        // With no address set, it falls back to the raw "lat,lon" of the last fix at full double
        // precision, or "" when there is no fix.
        if(lastAddress == null || "".equals(lastAddress)){
            if(lastLocation!=null){
                return lastLocation.getLatitude() + "," + lastLocation.getLongitude();
            }else{
                return "";
            }
        }

        return lastAddress;
    }


    public void setLastAddress(String lastAddress) {

        // The start address is taken only while the current last address is null or empty.
        if(this.lastAddress == null || "".equals(this.lastAddress)){
            setStartAddress(lastAddress);
        }

        this.lastAddress = lastAddress;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public int getSpeed() {
        return speed;
    }

    public int getSpeed_MPH() {
        return (int)(speed * 0.6214f);
    }

    public double getRealSpeed() {
        // Needs a fix: with lastLocation still null this throws NullPointerException. It returns
        // untruncated km/h, unlike getSpeed.
        return (lastLocation.getSpeed()*3600/1000);
    }

    public double getRealSpeed_MPH() {
        return getRealSpeed()*0.621399998664856f;
    }


    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public long getStartDriveTime() {
        return startDriveTime;
    }

    public void setDriveDistance(double driveDistance) {
        this.driveDistance = driveDistance;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getMaxSpeed_KPH(){
        return maxSpeed;
    }

    public int getMaxSpeed_MPH(){
        return (int)(maxSpeed * 0.6214f);
    }

    /**
     * speedType 1 shows km from 1000 m upward. Other types show mi from 1609.344 m (1760 yd)
     * upward, compared against the stored meters.
     */
    public String getDriveDisntanceUnit(){
        int speedType = RecordPreferences.getSpeedType(context);

        if(speedType == 1){
            if(driveDistance>=1000){
                return "km";
            }else{
                return "m";
            }
        }else{
            if(driveDistance >= 1609.344){
                return "mi";
            }else{
                return "yd";
            }
        }
    }

    public int getRecordingTimeStr() {
        // Whole seconds of drive time, the same value as getDriveTimeSec.
        return (int)(getDriveTime() / 1000);
    }

    /**
     * Returns meters (yards for imperial) at or below the threshold, and km or miles above.
     */
    public double getDriveDistance(){
        // Examples in metric: 1500 m returns 1.5 and 800 m returns 800. In imperial: 3218.688 m
        // returns 2.0 (miles) and 500 m returns about 546.8 (yards).
        int speedType = RecordPreferences.getSpeedType(context);

        if(speedType == 1){
            if(driveDistance > 1000){
                return driveDistance/1000;
            }else{
                return driveDistance;
            }
        }else{
            if(driveDistance > 1609.344){
                return driveDistance/1609.344;
            }else{
                return driveDistance/0.9144;
            }
        }
    }

    public long getDriveTime() {
        long driveTime = 0;

        // A start time of 0 means start() hasn't been called, so the drive time stays 0.
        if (startDriveTime > 0) {
            driveTime = getCurrTime() - startDriveTime;
        }

        return driveTime;
    }

    public int getDriveTimeSec() {
        return (int)(getDriveTime() / 1000);
    }

    public String getStartAddress() {

        if(UaTools.isNull(startAddress)) {
            if(lastLocation != null) {
                // Six decimals per coordinate, such as "12.345678,98.765432". String.format uses
                // the default locale, which sets the decimal separator.
                return String.format("%.6f", lastLocation.getLatitude()) + "," + String.format("%.6f", lastLocation.getLongitude());
            }
            return "";
        }
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getDriveInfoText() {

        int speedType = RecordPreferences.getSpeedType(context);
        String formatStr = Common.getDateTypeStr(context);


        // Both branches emit the same seven lines; the imperial branch swaps in mph for current
        // and average speed. Moved time subtracts whole seconds directly and, unlike getDriveTime,
        // isn't guarded against a start time of 0.
        if(speedType==1) {
            return AndroidUtil.getString(context, R.string.save_info_start_time) + " " + DateUtil.mills2StrDate(getStartDriveTime(), formatStr) + "\n"
                    + AndroidUtil.getString(context, R.string.save_info_current_kph) + " " + getSpeed() + "km/h" + "\n"
                    + AndroidUtil.getString(context, R.string.save_info_avg_kph) + " " + getAvgSpeed_KPH() + "km/h" + "\n"
                    + AndroidUtil.getString(context, R.string.save_info_distance) + " " + getDriveDistance() + getDriveDisntanceUnit() + "\n"
                    + AndroidUtil.getString(context, R.string.save_info_moved_time) + " " + Util.calTimeStr(getCurrTime() / 1000 - getStartDriveTime() / 1000) + "\n"
                    + AndroidUtil.getString(context, R.string.save_info_satrt_position) + " " + getStartAddress() + "\n"
                    + AndroidUtil.getString(context, R.string.save_info_current_position) + " " + getLastAddress();
        }else{
            return AndroidUtil.getString(context, R.string.save_info_start_time) + " " + DateUtil.mills2StrDate(getStartDriveTime(), formatStr) + "\n"
                    + AndroidUtil.getString(context, R.string.save_info_current_kph) + " " + getSpeed_MPH() + "mph" + "\n"
                    + AndroidUtil.getString(context, R.string.save_info_avg_kph) + " " + getAvgSpeed_MPH() + "mph" + "\n"
                    + AndroidUtil.getString(context, R.string.save_info_distance) + " " + getDriveDistance() + getDriveDisntanceUnit() + "\n"
                    + AndroidUtil.getString(context, R.string.save_info_moved_time) + " " + Util.calTimeStr(getCurrTime() / 1000 - getStartDriveTime() / 1000) + "\n"
                    + AndroidUtil.getString(context, R.string.save_info_satrt_position) + " " + getStartAddress() + "\n"
                    + AndroidUtil.getString(context, R.string.save_info_current_position) + " " + getLastAddress();
        }

    }

    /**
     * Measures the step from the last fix to nextLocation without storing anything. Returns 0 when
     * there is no earlier fix.
     */
    public float getOneStepDistance(Location nextLocation) {
        float driveDistance = 0;
        if(lastLocation == null){
            return 0;
        }else {
            float results[] = new float[4];
            Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), nextLocation.getLatitude(), nextLocation.getLongitude(), results);
            driveDistance = results[0];
        }
        return driveDistance;
    }

}
