/*
 * Writes a SubRip subtitle file beside a recorded movie, with one cue for each whole second
 * between the movie's start and end times, then stores the subtitle path on the movie and in the
 * database. doInBackground holds a wake lock while createSrtFile reads the GPS rows for the
 * movie's start time. For each second, getLastIndexByTime finds a sample inside that second,
 * resuming from the previous match, and addDefaultSubtitles writes the cue. A missing address or
 * coordinate is filled in from the previous matched sample, kept in oldGpsData.
 */
package com.zalravo.blackbox.task;

import android.content.Context;
import android.text.TextUtils;

import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.db.DBHelper;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.recode.service.AutoBoyWakeLockManager;
import com.zalravo.blackbox.util.DateUtil;
import com.zalravo.blackbox.util.Util;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class CreateSrtFileTask  extends TokAsyncTask {
    private MovieData movieData;
    private GpsData oldGpsData;
    private Context context;
    private DBHelper dbHelper;
    /**
     * Keeps at most six decimal places and drops trailing zeros, so 37.5 prints as "37.5" and
     * 127.0123456 as "127.012346".
     */
    private DecimalFormat gpsFormat = new DecimalFormat("#.######");

    public CreateSrtFileTask(Context context, DBHelper dbHelper, MovieData mContinuousMovieData) {
        this.context = context;
        this.movieData = mContinuousMovieData;
        this.dbHelper = dbHelper;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AsyncTaskResult<Object> doInBackground(Object... params) {
        try {
            // The stop in the finally block pairs with this start, so the lock is released on
            // failure too.
            AutoBoyWakeLockManager.start(context, CreateSrtFileTask.class.getName());
            // createSrtFile returns the path or throws, so any I/O or parsing failure lands in the
            // catch and yields false.
            String srtFileName = createSrtFile(movieData);
            if(srtFileName != null) {
                movieData.setSubTitle(srtFileName);
                dbHelper.updateSubTitle(movieData);
            }
            return new AsyncTaskResult<Object>(true);
        } catch (Exception e) {
            return new AsyncTaskResult<Object>(false);
        } finally {
            AutoBoyWakeLockManager.stop(context, CreateSrtFileTask.class.getName());
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Object> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    private String createSrtFile(MovieData mContinuousMovieData) throws IOException {
        List<GpsData> mLocationList = dbHelper.getGpsData(mContinuousMovieData.getStarttime());
        // Reset so that a sample from an earlier run never fills gaps in this movie.
        oldGpsData = null;
        String origin = mContinuousMovieData.getFilename();
        // Strips only the last extension, so "/rec/a.mp4" becomes "/rec/a.srt"; a name without a
        // dot makes substring throw, which doInBackground reports as failure.
        String front = origin.substring(0, origin.lastIndexOf("."));
        String subFileName = front + ".srt";
        // FileOutputStream replaces any existing file of that name, and the text is encoded as
        // UTF-8.
        BufferedWriter mBufferedWriter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(subFileName), "UTF8"));
        String patternString = Common.getDateTypeStr(context);
        int speedType = RecordPreferences.getSpeedType(context);
        // 0 selects MPH and any other setting selects Km/h.
        String speedTypeStr = speedType == 0 ? "MPH" : "Km/h";
        if(mLocationList != null && mLocationList.size() > 0) {
            int totalSeconds = DateUtil.secondDiff(new Date(mContinuousMovieData.getStarttime()),
                    new Date(mContinuousMovieData.getEndtime()));
            // A zero or negative duration writes no cues, but the empty file is still created and
            // its path still returned.
            if (totalSeconds > 0) {
                int oLastIdx = 0;
                int speed = 0;
                for (int lc = 0; lc < totalSeconds; lc++) {
                    // Cue lc covers the half-open window [start + lc*1000, start + (lc+1)*1000),
                    // with times relative to the movie start.
                    long startTime = mContinuousMovieData.getStarttime() + (lc * 1000);
                    long endTime = mContinuousMovieData.getStarttime() + ((lc + 1) * 1000);
                    String startTimeString = Util.getSrtTime(mContinuousMovieData.getStarttime(), startTime);
                    String endTimeString = Util.getSrtTime(mContinuousMovieData.getStarttime(), endTime);
                    // Passing oLastIdx makes each search resume at the last match instead of the
                    // list head; the early stop in the search relies on samples being in ascending
                    // timestamp order.
                    int oIdx = getLastIndexByTime(mLocationList, startTime, endTime, oLastIdx);
                    int displaySpeed = 0;
                    String subtitle3 = null;
                    String subtitle2 = null;
                    // -1 means no sample fell in this second: speed shows 0, and the address and
                    // coordinate lines are left out of the cue.
                    if (oIdx > -1 && oIdx < mLocationList.size()) {
                        oLastIdx = oIdx;
                        GpsData data = mLocationList.get(oIdx);
                        // Fills the gap by writing into the list entry itself, so this value
                        // becomes oldGpsData for the next second.
                        if (TextUtils.isEmpty(data.getAddress())) {
                            if (oldGpsData != null) {
                                data.setAddress(oldGpsData.getAddress());
                            }
                        }
                        subtitle2 = data.getAddress();
                        // A zero in either coordinate counts as missing, and both are replaced
                        // together.
                        if (data.getLat() == 0 || data.getLon() == 0) {
                            if (oldGpsData != null) {
                                data.setLat(oldGpsData.getLat());
                                data.setLon(oldGpsData.getLon());
                            }
                        }
                        int currentSpeed = Util.getSpeed(data.getSpeed(), speedType);
                        // a zero reading keeps showing the previous non-zero speed
                        displaySpeed = (currentSpeed != 0 || speed == 0) ? currentSpeed : speed;
                        // The bridge lasts only one sample: readings 30, 0, 0 display as 30, 30,
                        // 0, because speed is set to the zero before the next second.
                        speed = currentSpeed;
                        subtitle3 = String.format("%s,%s", gpsFormat.format(data.getLat()), gpsFormat.format(data.getLon()));
                        oldGpsData = data;
                    }
                    // Produces a first line such as "[<date>]    30Km/h", with the date formatted
                    // by the user's date pattern.
                    String subtitle1 = String.format("[%s]    %d%s", DateUtil.mills2StrDate(startTime, patternString), displaySpeed, speedTypeStr);
                    // The coordinates are passed in the third-line slot and the address in the
                    // fourth, so the cue shows time and speed, then "lat,lon", then the address.
                    addDefaultSubtitles(mBufferedWriter, mContinuousMovieData, lc, startTimeString, endTimeString, subtitle1, subtitle3, subtitle2);
                }
            }
        } else {
            // With no GPS rows, every cue still gets a timestamp but shows speed 0 and no location
            // lines.
            int totalSeconds = DateUtil.secondDiff(new Date(mContinuousMovieData.getStarttime()),
                    new Date(mContinuousMovieData.getEndtime()));
            if (totalSeconds > 0) {
                for (int lc = 0; lc < totalSeconds; lc++) {
                    long startTime = mContinuousMovieData.getStarttime() + (lc * 1000);
                    long endTime = mContinuousMovieData.getStarttime() + ((lc + 1) * 1000);
                    String startTimeString = Util.getSrtTime(mContinuousMovieData.getStarttime(), startTime);
                    String endTimeString = Util.getSrtTime(mContinuousMovieData.getStarttime(), endTime);
                    int speed = 0;
                    String subtitle1 = String.format("[%s]    %d%s", DateUtil.mills2StrDate(startTime, patternString), speed, speedTypeStr);
                    addDefaultSubtitles(mBufferedWriter, mContinuousMovieData, lc, startTimeString , endTimeString, subtitle1, null, null);
                }
            }
        }

        mBufferedWriter.close();
        return subFileName;
    }

    /**
     * Returns the first index, from oLastIdx onward, whose timestamp is in [startTime, endTime),
     * or -1. The scan stops at the first sample at or after endTime and skips null entries. For
     * example, with samples at 1000, 1500 and 2100 and the window [1000, 2000), it returns the
     * index of 1000.
     */
    private int getLastIndexByTime(List<GpsData> mLocationList, long startTime, long endTime, int oLastIdx) {
        int oINDEX = -1;
        for (int lc = oLastIdx; lc < mLocationList.size(); lc++) {
            GpsData gpsDo = mLocationList.get(lc);
            if(gpsDo != null) {
                if(gpsDo.getTimestamp() >= startTime && gpsDo.getTimestamp() < endTime) {
                    oINDEX = lc;
                    break;
                } else if(gpsDo.getTimestamp() > startTime && gpsDo.getTimestamp() >= endTime) {
                    break;
                }
            }
        }
        return oINDEX;
    }

    /**
     * Writes one cue: the number (counted from 0 here), the "start --> end" line, the text lines,
     * and a blank separator line; text lines that are null are left out.
     */
    private void addDefaultSubtitles(
            BufferedWriter mBufferedWriter, MovieData
            mContinuousMovieData, int index, String startTimeString, String endTimeString, String subtitle1, String subtitle2, String subtitle3
    ) throws IOException {

        mBufferedWriter.write(String.valueOf(index));
        mBufferedWriter.newLine();

        mBufferedWriter.write(startTimeString);
        mBufferedWriter.write(" --> ");
        mBufferedWriter.write(endTimeString);
        mBufferedWriter.newLine();

        mBufferedWriter.write(subtitle1);
        mBufferedWriter.newLine();

        if(subtitle2 != null) {
            mBufferedWriter.write(subtitle2);
            mBufferedWriter.newLine();
        }

        if(subtitle3 != null) {
            mBufferedWriter.write(subtitle3);
            mBufferedWriter.newLine();
        }

        mBufferedWriter.newLine();
    }
}
