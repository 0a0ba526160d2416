/*
 * Detects sudden movement from accelerometer events and calls the callback's onAccurAccident when
 * a computed change rate exceeds a threshold. The caller registers the listener returned by
 * getSensorEventListener. Events are ignored unless the GlobalApplication reports that recording
 * is alive.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.util.Logger;

public class SensorHandler {

  private final Logger logger = new Logger(SensorHandler.class);
  /**
   * The change rate must exceed this threshold. It is read on every sample, so setSensorValue
   * takes effect on the next event.
   */
  private int sensorValue = 3000;
  private SensorEventListener sensorEventListener;
  private Context context;

  public SensorHandler(Context context, SensorCallbackListener sensorCallbackListener) {
    this.context = context;
    this.sensorEventListener = new SensorListener(sensorCallbackListener);
  }

  public int getSensorValue() {
    return sensorValue;
  }

  public void setSensorValue(int sensorValue) {
    this.sensorValue = sensorValue;
  }

  public SensorEventListener getSensorEventListener() {
    return sensorEventListener;
  }

  public void setSensorEventListener(SensorEventListener sensorEventListener) {
    this.sensorEventListener = sensorEventListener;
  }

  public class SensorListener implements SensorEventListener {

    private float x, y, z;

    private static final int DATA_X = 0;
    private static final int DATA_Y = 1;
    private static final int DATA_Z = 2;

    private long lastTime;
    private float speed;
    private float lastX;
    private float lastY;
    private float lastZ;

    private SensorCallbackListener sensorCallbackListener;

    public SensorListener(SensorCallbackListener sensorCallbackListener) {
      this.sensorCallbackListener = sensorCallbackListener;
    }

    @Override public void onSensorChanged(final SensorEvent event) {
      GlobalApplication mApplication =
        Common.getGlobalApplicationContext(context);
      if (null == mApplication) {
        return;
      }


      if (mApplication.isRecordingAlive()) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
          long currentTime = System.currentTimeMillis();
          long gabOfTime = (currentTime - lastTime);
          // Samples at most once per 100 ms, and dropped events do not update the stored values.
          // On the first sample lastTime is 0, so the gap is huge and the rate is near zero.
          if (gabOfTime > 100) {
            lastTime = currentTime;

            x = event.values[DATA_X];
            y = event.values[DATA_Y];
            z = event.values[DATA_Z];

            // Compares the sum of the three axes with the previous sum per millisecond, scaled by
            // 10000. Example: a sum change of 3 over 101 ms gives about 297, below the default
            // 3000. At 101 ms the sums must differ by more than about 30.3 to fire.
            speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gabOfTime *
              10000;

            if (speed > sensorValue) {
              sensorCallbackListener.onAccurAccident();
            }
            lastX = event.values[DATA_X];
            lastY = event.values[DATA_Y];
            lastZ = event.values[DATA_Z];
          }
        }
      }
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
  }

  public interface SensorCallbackListener {
    void onAccurAccident();
  }
}
