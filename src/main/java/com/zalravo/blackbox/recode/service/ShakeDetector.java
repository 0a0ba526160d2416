/*
 * Watches accelerometer samples and calls a ShakeCallback when the change in the summed axes, per
 * time between samples, passes a threshold. The caller registers the listener from getListener
 * with a sensor manager; the constructor fixes the callback, and setThreshold may change the limit
 * later. Samples count only while the application reports that recording is alive.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;

public class ShakeDetector {

    private Logger logger = new Logger(ShakeDetector.class);
    private SensorEventListener listener;
    /**
     * Compared against the score in onSensorChanged; the default of 3000 applies until
     * setThreshold changes it.
     */
    private int threshold = 3000;
    private Context context;

    public ShakeDetector(Context context, ShakeCallback callback) {
        this.context = context;
        listener = new AccelerometerListener(callback);
    }

    public SensorEventListener getListener() {
        return listener;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public class AccelerometerListener implements SensorEventListener {

        private float currX;
        private float currY;
        private float currZ;
        private float prevX;
        private float prevY;
        private float prevZ;
        private long lastUpdate;
        private float shakeAmount;
        private ShakeCallback callback;

        public AccelerometerListener(ShakeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int arg1) {
            // Do nothing.
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            GlobalApplication global = RecordingUtils.getGlobalApplication(context);

            // Nothing is measured until the application object exists and recording is alive.
            if(global == null || !global.isRecordingAlive()){
                return;
            }

            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }

            long now = System.currentTimeMillis();
            // lastUpdate starts at 0, so the first sample divides by the current epoch time and
            // scores near zero while still seeding the previous values.
            long passedTime = now - lastUpdate;

            // Samples less than 100 ms apart are skipped, and they do not move the reference
            // values.
            if(passedTime > 100){

                lastUpdate = now;
                currX = event.values[0];
                currY = event.values[1];
                currZ = event.values[2];

                // Score is |sum now - sum before| / ms * 10000. For example, a change of 40 over
                // 120 ms gives about 3333, which fires at the default threshold. Changes on
                // different axes that cancel out in the sum add nothing.
                shakeAmount = Math.abs(currX + currY + currZ - prevX - prevY - prevZ) / passedTime * 10000;
                if (shakeAmount > threshold) {
                    callback.onShake();
                }

                // The compared values are kept whether or not a shake fired.
                prevX = event.values[0];
                prevY = event.values[1];
                prevZ = event.values[2];
            }
        }
    }

    public interface ShakeCallback {
        void onShake();
    }
}
