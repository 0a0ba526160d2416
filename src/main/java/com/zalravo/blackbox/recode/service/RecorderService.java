/*
 * Runs the recorder as a foreground Android service. It answers a binder interface for the client
 * screen, reacts to screen, battery, shutdown, call and in-app settings broadcasts, drives the
 * shock sensor and the location provider, and reports events back to one registered client
 * callback. Binder calls, countdowns and timers become numbered messages on handler2, which runs
 * on the main looper, so recorder and view work happens on one thread in post order. recordMode,
 * pendingStart and the callback list are shared between these paths. onCreate must register
 * receivers and create the location provider before initRecording can start it, and onDestroy
 * undoes each registration.
 */
package com.zalravo.blackbox.recode.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalravo.blackbox.AutoStartDialog;
import com.zalravo.blackbox.AutoStopDialog;
import com.zalravo.blackbox.CertFailDialog;
import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.gps.AndroidGpsProvider;
import com.zalravo.blackbox.gps.BaseGpsProvider;
import com.zalravo.blackbox.gps.GoogleGpsProvider;
import com.zalravo.blackbox.gps.GpsListener;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.GoogleStats;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingState;
import com.zalravo.blackbox.util2.LocationUtils;
import com.zalravo.blackbox.util.PermissionUtils;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.PhoneRecorderState;
import com.zalravo.blackbox.vo.RecorderStatus;

/******************************************************************************************************
 * FunctionName($) : RecorderService
 * Description($) :  녹화 서비스..
 *******************************************************************************************************/
public class RecorderService extends RecorderServiceBase implements ShakeDetector.ShakeCallback, RecorderServiceBase.RecorderCallbacks, GpsListener {

    private final Logger logger2 = new Logger(RecorderService.class);

    /**
     * Client callbacks registered through the binder. Every reader goes through getCallbackItem,
     * which opens a broadcast and uses only the first entry, so the list acts as a single client
     * slot even if more than one registers.
     */
    private final RemoteCallbackList<RecorderServiceCallback> callbacks = new RemoteCallbackList<RecorderServiceCallback>();
    /**
     * Built by createLocationProvider from the GPS method setting and replaced when that setting
     * changes. initRecording, the GPS setting receiver and onDestroy start or stop whichever
     * instance is current. It stays null until onCreate runs createLocationProvider.
     */
    private BaseGpsProvider locationProvider;
    /**
     * Non-null while a shake listener is registered, and also when registration found no
     * accelerometer. updateShakeSensor reads null here as "not registered yet".
     */
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Shake detector that calls onShake. A new one is built on every registration, so its
     * threshold is read fresh from the sensitivity setting. Message 34 can change the threshold of
     * the live instance.
     */
    private ShakeDetector sensorHandler;
    /**
     * Chooses how screen broadcasts are handled: true calls onScreenOff and onScreenOn, false
     * holds a wake lock while the screen is off. initRecording sets it from the SDK level.
     */
    private boolean restartOnScreenOn = true;
    /**
     * Copied onto every fix as its analytics flag. It starts true so the first geocoded fix is
     * logged; the presenter clears it through setReconnecting(false) once the event is sent.
     */
    private boolean reconnecting = true;

    /******************************************************************************************************
     *  FunctionName($) : handler2
     *  Description($) : 핸들러 클래스
     *******************************************************************************************************/
    private Handler handler2 = new Handler(Looper.getMainLooper()) {

        /* 핸들러 메시지 */
        @Override
        public void handleMessage(Message msg) {
            Message msq;

            // Each case is a message code posted by this class. Handling the work here means that
            // binder-thread calls and delayed timers all run on the main looper, in the order they
            // were posted.
            switch (msg.what) {
                case 22:

                    // Posted by sendRecorderStatus. The status carries the recording and capture
                    // flags to resume. A null obj is ignored.
                    RecorderStatus status = (RecorderStatus) msg.obj;
                    if (status != null) {
                        resumeRecordingIfNeeded(status.isRecordingStarted(), status.isCaptureStarted());
                    }
                    break;

                case 34:
                    // arg1 carries the new threshold. With no shake detector registered the value
                    // is dropped, and the next registration reads the setting instead.
                    if (sensorHandler != null) {
                        sensorHandler.setThreshold(msg.arg1);
                    }
                    break;

                case 51:
                    // Posted by startManualMode after the manual-mode duration. startAutoMode and
                    // onDestroy remove it, so it fires only when manual mode runs its full time.
                    stopEmergencyMode();

                    break;

                case 53:

                    // Low-battery countdown. handleBatteryInfo starts it with arg1 = 1, one second
                    // after the level drops below 3%. Each tick reads the settings again, so a
                    // change takes effect mid-count. With a delay of 10, ticks 1 to 10 each
                    // schedule the next one a second apart. Tick 5 toasts 5 seconds left and tick
                    // 10 toasts 0. Tick 11 shows the storage message and tells the client, about
                    // 11 seconds after the first post.
                    int emerSize = AppSettings.getLowBatteryStopOption(getApplicationContext());

                    int secoSize = AppSettings.getDelaySeconds(getApplicationContext(), emerSize);

                    // 설정이 없으면 바로 종료
                    if (secoSize == 0) {

                        // Shows the out-of-space toast and alert, then tells the client through
                        // onFinish. No next tick is scheduled, so the chain ends here.
                        NoMoreFileSpace();

                        notifyFinish();

                        break;
                    }

                    // A negative delay ends the chain silently: no toast, no stop and no further
                    // message.
                    if (secoSize <= 0) {
                        break;
                    }

                    /// 1초씩 세다가 설정된 초를 넘으면 녹화 종료..
                    if (msg.arg1 > secoSize) {

                        NoMoreFileSpace();

                        notifyFinish();

                    } else {

                        // 15초 이하일 때 5초마다 토스트 띄우기..
                        if (secoSize <= 15 && msg.arg1 % 5 == 0) {
                            // Remaining seconds are the delay minus the tick. Toasts appear only
                            // for delays of 15 seconds or less, on every fifth tick.
                            showLowBatteryCountdown(secoSize - msg.arg1);
                        }

                        // 매 초 다시 실행
                        msq = handler2.obtainMessage();
                        // Only a handled tick schedules the next one, so removing a pending
                        // message 53 ends the countdown. onDestroy does that.
                        msq.arg1 = msg.arg1 + 1;
                        msq.what = 53;

                        handler2.sendMessageDelayed(msq, 1000);

                    }
                    break;

                case 55:

                    // Posted by onRecorderFinished, so the client's onFinish is called on the main
                    // looper.
                    notifyFinish();
                    break;

                case 68:

                    // Power-disconnect countdown. startPowerDisconnectStop starts it with arg1 = 1
                    // and cancelPowerDisconnectStop removes it. It works like the low-battery
                    // count but ends with killAutoboy. With a delay of 10, tick 5 toasts 5 seconds
                    // left, tick 10 passes 0 to showPowerDisconnectCountdown, which shows nothing,
                    // and tick 11 shows the stopped toast and calls killAutoboy.
                    int limitPerCnt = AppSettings.getPowerDisconnectStopOption(getApplicationContext());

                    int delayCnt = AppSettings.getDelaySeconds(getApplicationContext(), limitPerCnt);

                    // 설정이 없으면 바로 종료
                    if (delayCnt == 0) {

                        showPowerDisconnectStopped();

                        killAutoboy();

                        break;
                    }

                    // A negative delay ends the chain with no toast and no killAutoboy call.
                    if (delayCnt <= 0) {
                        break;
                    }

                    /// 1초씩 세다가 설정된 초를 넘으면 종료..
                    if (msg.arg1 > delayCnt) {

                        showPowerDisconnectStopped();

                        killAutoboy();

                    } else {

                        // 15초 이하일 때 5초마다 토스트 띄우기..
                        if (delayCnt <= 15 && msg.arg1 % 5 == 0) {
                            // Unlike the low-battery toast, showPowerDisconnectCountdown drops a
                            // count of 0, so the last tick before the stop is silent.
                            showPowerDisconnectCountdown(delayCnt - msg.arg1);
                        }

                        // 매 초 다시 실행
                        msq = handler2.obtainMessage();
                        msq.arg1 = msg.arg1 + 1;
                        msq.what = 68;

                        handler2.sendMessageDelayed(msq, 1000);
                    }
                    break;

                case 69:
                    // Handles startBackground. arg1 1 becomes pendingStart. initRecording runs
                    // before any view is shown, so location and shake sensing are already active.
                    // With pendingStart the recorder view opens with video recording requested;
                    // otherwise it opens idle.
                    visible = false;
                    pendingStart = msg.arg1 == 1 ? true : false;

                    initRecording();

                    if (pendingStart) {
                        showRecorderWithStatus(new RecorderStatus(true, false));
                    }
                    else {
                        showRecorder();
                    }
                    break;

                case 70:

                    // Posted by refreshLayout. Ignored when no preview controller exists.
                    if (previewController != null){
                        previewController.updateLayout();
                    }

                    break;

                case 71:

                    onAppVisibilityChanged(false);

                    break;

                case 72:

                    onAppVisibilityChanged(true);

                    break;

                case 73:
                    // Posted by setTestInfo. String.valueOf turns a null obj into the text "null"
                    // instead of failing.
                    if (previewController != null) {
                        String str = String.valueOf(msg.obj);
                        previewController.onPathChanged(str);
                    }
                    break;

            }
        }
    };

    // 녹화 상태를 지연해서 핸들러로 보냄
    private void sendRecorderStatus(RecorderStatus status, int delay) {
        // Delays are in milliseconds: requestStart passes 2000 and handleRecordRequest passes 500.
        // Pending status messages are not merged, so two requests post two resumes.
        Message msg;
        msg = new Message();
        msg.what = 22;
        msg.obj = status;

        handler2.sendMessageDelayed(msg, delay);
    }


    /**
     * Counts of zero or less show nothing.
     */
    private void showPowerDisconnectCountdown(int tickCount) {

        if (tickCount <= 0) return;

        String message = String.format(AppUtils.getLocalizedString(getApplicationContext(), R.string.stop_recode_at_bat_tick), tickCount);
        ((GlobalApplication) getApplicationContext()).showToast(message, Toast.LENGTH_LONG);
    }

    /**
     * Removes every pending power-disconnect tick. Each tick schedules the next only when handled,
     * so this ends the countdown. No toast marks the cancel.
     */
    private void cancelPowerDisconnectStop() {
        if (handler2.hasMessages(68)) {
            handler2.removeMessages(68);
        }
    }

    /**
     * Handles the power-disconnect intent. An option of 0 or less does nothing, and option 1 calls
     * killAutoboy at once. Larger options first toast the delay from getDelaySeconds, then start
     * the message-68 countdown one second later.
     */
    private void startPowerDisconnectStop() {

        int limitPerCnt = AppSettings.getPowerDisconnectStopOption(getApplicationContext());

        // 설정이 없으면 pass
        if (limitPerCnt <= 0) {
            return;
        }

        if (limitPerCnt == 1) {
            killAutoboy();
            return;
        }

        int delayCnt = AppSettings.getDelaySeconds(getApplicationContext(), limitPerCnt);
        // 몇초 남았는지 토스트로 알림
        String message = String.format(AppUtils.getLocalizedString(getApplicationContext(), R.string.stop_recode_at_bat_tick), delayCnt);

        ((GlobalApplication) getApplicationContext()).showToast(message, Toast.LENGTH_LONG);
        // A second disconnect intent during a running countdown only repeats the toast. The
        // hasMessages check keeps a single chain, so ticks are not doubled.
        if (!handler2.hasMessages(68)) {
            Message msq = new Message();
            msq.arg1 = 1;
            msq.what = 68;
            handler2.sendMessageDelayed(msq, 1000);
        }
    }

    //전화관련
    private class PhoneCallMonitor extends PhoneStateListener {

        //이전의 녹화상태
        private boolean wasRecordingBeforeCall = false;
        /**
         * Recording and capture flags saved when a call rings and stop-on-call applies, and read
         * at call end to resume. It stays null when the setting is off or record mode is 2, so
         * then nothing resumes.
         */
        private PhoneRecorderState pendingRecorderState = null;

        /**
         * Set on ringing and cleared on idle. It makes repeated ringing events, and idle events
         * with no ring before them, do nothing.
         */
        protected boolean callInProgress = false;

        /** -------------------------------------------------------------------------------
         * FunctionName($) : void onServiceStateChanged( ServiceState serviceState)
         * Description($)  : 서비스 상태 변경시 호출
         * @param serviceState : 서비스 상태
         --------------------------------------------------------------------------------*/
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {

            switch (serviceState.getState()) {
                case ServiceState.STATE_IN_SERVICE:
                    serviceState.setState(ServiceState.STATE_IN_SERVICE);
                    break;
                case ServiceState.STATE_OUT_OF_SERVICE:
                    serviceState.setState(ServiceState.STATE_OUT_OF_SERVICE);
                    break;
                case ServiceState.STATE_EMERGENCY_ONLY:
                    serviceState.setState(ServiceState.STATE_EMERGENCY_ONLY);
                    break;
                case ServiceState.STATE_POWER_OFF:
                    serviceState.setState(ServiceState.STATE_POWER_OFF);
                    break;
                default:
                    break;
            }
        }

        /** -------------------------------------------------------------------------------
         * FunctionName($) : void onCallStateChanged(int state, String incomingNumber)
         * Description($)  : 전화 상태 변경시 호출
         * @param state : 전화 상태값
         * @param incomingNumber : 전화 번호 스트링
         * CALL_STATE_IDLE 대기상태. 전화가 끊어 졌을때
         * CALL_STATE_RINGING 전화가 왔을 때 수신 발생.
         --------------------------------------------------------------------------------*/
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Only idle and ringing are handled. Other call states fall through with no effect.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Idle events that follow no ringing event are ignored, so no resume runs
                    // without a call that rang first.
                    if (!callInProgress) {
                        return;
                    }

                    //전화중..일때만 동작...
                    callInProgress = false;
                    // When the client screen was visible at ring time, the recorder activity is
                    // opened again before resuming. Both the visibility flag and the saved state
                    // are cleared, so a later idle cannot resume twice.
                    if (wasRecordingBeforeCall) {
                        //전화전 녹화중이였다가...

                        wasRecordingBeforeCall = false;

                        if (pendingRecorderState != null) {
                            boolean startRecording = pendingRecorderState.isStarted();
                            boolean startTakingPhoto = pendingRecorderState.isCaptureStarted();

                            pendingRecorderState = null;

                            if (startRecording || startTakingPhoto) {

                                //녹화 화면 띄우기..
                                openRecorder(false, false);

                                resumeRecordingIfNeeded(startRecording, startTakingPhoto);
                            }

                        }
                    }
                    else if (pendingRecorderState != null
                            && AppSettings.isResumeAfterCallEnabled(getApplicationContext())) {

                        // Without a visible screen, resuming needs the resume-after-call setting
                        // and a service that is not stopping. The recorder view is shown without
                        // opening the activity. pendingRecorderState is left set here; the next
                        // ring resets it.
                        if (isStopping() == false) {
                            boolean startRecording = pendingRecorderState.isStarted();
                            boolean startTakingPhoto = pendingRecorderState.isCaptureStarted();

                            if (startRecording || startTakingPhoto) {
                                showRecorderView(false);
                                resumeRecordingIfNeeded(startRecording, startTakingPhoto);
                            }
                        }
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    //일단 전화해서 실행 중단.. 전화종료 되었을때 리스너로 실행...
                    if (callInProgress) {
                        return;
                    }
                    // Set before any stop logic below, so a second ringing event during the same
                    // call returns early.
                    callInProgress = true;

                    //전화중의 녹화 상태 저장
                    wasRecordingBeforeCall = isActivityVisible();

                    //현재 녹화 상태 얻기...
                    boolean bRecording = isCurrentlyRecording();
                    // Capture state is read from PreferenceStore, while recording state comes from
                    // the recorder through isRecording.
                    boolean bTakePhoto = PreferenceStore.isPhotoCaptureStarted(getApplicationContext());

                    // Cleared on each ring, so a state saved for an earlier call never resumes
                    // after this one.
                    pendingRecorderState = null;

                    // Recording stops for the call only when the stop-on-call setting is on and
                    // record mode is not 2, the value startManualMode sets. A manual-mode
                    // recording keeps running through the call.
                    if (AppSettings.isStopOnCallEnabled(getApplicationContext()) && getRecordMode() != 2) {

                        pendingRecorderState = new PhoneRecorderState(bRecording, bTakePhoto);
                        stopRecording();
                    }

                    // minimizeFloating is called on every ring, whether or not recording was
                    // stopped.
                    minimizeFloating();
                    break;
            }
        }
    }

    /**
     * Null until READ_PHONE_STATE is granted and registerPhoneListener runs. onDestroy unregisters
     * it with LISTEN_NONE and sets it back to null.
     */
    private PhoneCallMonitor phoneStateListener = null;

    /******************************************************************************************************
     *  FunctionName($) : registerPhoneListener
     *  Description($) : 전화 리스너 : 전화가 오거나 만들었을 경우 감지
     *******************************************************************************************************/
    private void registerPhoneListener() {
        //전화 담당 리스너 시작...
        //permission requirement...
        if (PermissionUtils.isPermissionDenied(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == false) {
            // The null check lets ACTION_READ_PHONE_STATE_CHANGED call this again after a
            // permission change without adding a second listener.
            if (phoneStateListener == null) {
                phoneStateListener = new PhoneCallMonitor();
                TelephonyManager phoneManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
                phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }


    /** -------------------------------------------------------------------------------
     * FunctionName($) :  registerReceivers
     * Description($)  : //브로드 캐스터 등록
     --------------------------------------------------------------------------------*/
    private void registerReceivers() {

        {
            //화면이 꺼졌다가 켜지는 이벤트 동작...
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(screenReceiver, intentFilter);
        }

        // Call monitoring depends on a permission. It is tried here and again from
        // preferenceReceiver when the phone-state permission changes.
        registerPhoneListener();

        {
            //배터리 정보 받기...
            IntentFilter batteryFiter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryFiter.addAction(Intent.ACTION_POWER_CONNECTED);
            batteryFiter.addAction(Intent.ACTION_POWER_DISCONNECTED);

            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the latest
            // battery intent at once. Passing it to handleBatteryInfo applies the low-battery rule
            // at start instead of waiting for the next change.
            Intent batteryInfo = registerReceiver(batteryReceiver, batteryFiter);
            handleBatteryInfo(batteryInfo);
        }


        //셧다운시 - 녹화 중단
        registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

        // Sensor and GPS setting actions go to sensorSettingReceiver. The app actions on the next
        // filter go to preferenceReceiver.
        IntentFilter intentFilter = new IntentFilter("ACTION_SENSOR_SETTING_CHANGED");
        intentFilter.addAction("ACTION_SENSOR_VALUE_CHANGED");
        intentFilter.addAction("ACTION_GPS_SETTING_CHANGED");
        registerReceiver(sensorSettingReceiver, intentFilter);


        intentFilter = new IntentFilter("ACTION_FLOATING_CHANGED");
        intentFilter.addAction("ACTION_SDCARD_MOUNTED");
        intentFilter.addAction("ACTION_SDCARD_UNMOUNTED");
        intentFilter.addAction("ACTION_ORIENTATION_CHANGED");
        intentFilter.addAction("ACTION_THEME_CHANGED");
        intentFilter.addAction("ACTION_READ_PHONE_STATE_CHANGED");
        intentFilter.addAction("ACTION_GPS_METHOD_CHANGED");
        registerReceiver(preferenceReceiver, intentFilter);
    }

    /** -------------------------------------------------------------------------------
     * FunctionName($) :  unregisterReceivers
     * Description($)  : 브로드 캐스터 해제
     --------------------------------------------------------------------------------*/
    private void unregisterReceivers() {
        // Each receiver is unregistered in its own try block. A receiver that is not registered
        // makes unregisterReceiver throw IllegalArgumentException, and the separate blocks keep
        // that from skipping the others.
        try {
            unregisterReceiver(preferenceReceiver);
        } catch (Exception e) {
            logger2.warn("preferenceChangedRecriver failed..." + e.getMessage());
        }
        try {
            unregisterReceiver(sensorSettingReceiver);
        } catch (Exception e) {
            logger2.warn("recorderSettingChanged failed..." + e.getMessage());
        }
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            logger2.warn("screenLockChanged failed..." + e.getMessage());
        }
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            logger2.warn("batInfoReceiver failed..." + e.getMessage());
        }
        try {
            unregisterReceiver(shutdownReceiver);
        } catch (Exception e) {
            logger2.warn("shutdownRecriver failed..." + e.getMessage());
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : isCurrentlyRecording
     *  Description($) : 현재 녹화 상태 확인
     *******************************************************************************************************/
    private boolean isCurrentlyRecording() {
        // Wrapper over isRecording from the base class. Binder and call handling use it to read
        // the live recording state.
        return isRecording();
    }


    /** -------------------------------------------------------------------------------
     * FunctionName($) :  binder
     * Description($)  : 서비스 바인더
     --------------------------------------------------------------------------------*/
    private final RecorderServiceInterface.RecorderServiceStub binder = new RecorderServiceInterface.RecorderServiceStub() {

        @Override
        public void checkGoogleMap() {
        }


        /** -------------------------------------------------------------------------------
         * FunctionName($) :  startBackground
         * Description($)  : 핸들에 타입값 보냄
         --------------------------------------------------------------------------------*/
        @Override
        public boolean startBackground(boolean bForeground) {
            // Binder calls can arrive on a binder thread, so the request is posted to handler2 and
            // handled as message 69 on the main looper. The true result only means the message was
            // queued.
            Message msg;
            msg = new Message();
            msg.what = 69;
            msg.arg1 = bForeground ? 1 : 0;
            handler2.sendMessage(msg);
            return true;
        }

        /** -------------------------------------------------------------------------------
         * FunctionName($) :  requestStart
         * Description($)  : 녹화 상태값을 2초 뒤에 핸들러로 보냄
         --------------------------------------------------------------------------------*/
        @Override
        public boolean requestStart(RecorderStatus obj) {

            // The status is handled two seconds later as message 22, which resumes recording or
            // capture as its flags say. The result is always true.
            sendRecorderStatus(obj, 2000);

            return true;
        }

        /** -------------------------------------------------------------------------------
         * FunctionName($) :  isRecordingStarted
         * Description($)  : 녹화 상태값 확인
         --------------------------------------------------------------------------------*/
        @Override
        public boolean isRecordingStarted() {
            return isCurrentlyRecording();
        }

        /** -------------------------------------------------------------------------------
         * FunctionName($) :  showRelaunchDialog
         * Description($)  : 확인 시 등록된 콜백에 메시지 전달
         --------------------------------------------------------------------------------*/
        @Override
        public void showRelaunchDialog(String branch, String msg) {

            // Button and title labels are resolved through AppUtils.getLocalizedString.
            String title = AppUtils.getLocalizedString(getApplicationContext(), R.string.ok);
            String title2 = AppUtils.getLocalizedString(getApplicationContext(), R.string.service_relaunch_title);
            String title3 = AppUtils.getLocalizedString(getApplicationContext(), R.string.cancel);

            // Runs when the OK-labelled button is chosen and forwards msg to the first registered
            // client through onRelaunch. With no client it does nothing. The broadcast is closed
            // only when an item was returned, because getCallbackItem has already closed it
            // otherwise.
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    RecorderServiceCallback item = getCallbackItem();
                    if (item == null) {

                    } else {
                        if (item != null) {
                            try {
                                item.onRelaunch(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            callbacks.finishBroadcast();
                        }
                    }
                }
            };

            // The dialog shows branch under the relaunch title. The cancel-labelled button has no
            // action.
            overlayPopup.showDialog(title2, branch, title, runnable, title3, null);
        }


        /** -------------------------------------------------------------------------------
         * FunctionName($) : registerCallback
         * Description($)  : 콜백에 등록
         --------------------------------------------------------------------------------*/
        @Override
        public void registerCallback(RecorderServiceCallback cb) throws RemoteException {

            // Null callbacks are ignored. After onDestroy calls kill, RemoteCallbackList accepts
            // no new registrations.
            if (cb != null) {
                callbacks.register(cb);
            }

        }

        /** -------------------------------------------------------------------------------
         * FunctionName($) : unregisterCallback
         * Description($)  : 콜백에서 해제
         --------------------------------------------------------------------------------*/
        @Override
        public void unregisterCallback(RecorderServiceCallback cb) throws RemoteException {

            if (cb != null) {
                callbacks.unregister(cb);
            }
        }

        /** -------------------------------------------------------------------------------
         * FunctionName($) :  canExit
         * Description($)  : 녹화 중인지 아닌지 확인
         --------------------------------------------------------------------------------*/
        @Override
        public boolean canExit() {

            // Exit is refused while an alert is showing or while the preview controller reports
            // that it cannot close.
            if (isAlertShowing()) {
                return false;
            }

            if (previewController != null) {
                if (previewController.canClose() == false) {
                    return false;
                }
            }

            // When anything records, both recording and capture are stopped and false is returned.
            // The client must ask again once stopping has finished, and only then can it get true.
            if (isRecording() || isCapturePhotoStarted()) {
                stopRecording();
                stopCaptureAndRecording();

                return false;
            } else {
                return true;
            }
        }

        // Client resume calls applyForeground(true).
        @Override
        public void onResume() throws RemoteException {
            applyForeground(true);
        }

        // Client pause calls onAppVisibilityChanged(true) directly on the calling thread. goHome
        // reaches the same call through message 72.
        @Override
        public void onPause() throws RemoteException {
            onAppVisibilityChanged(true);
        }

        @Override
        public void onStart() throws RemoteException {
            resumeRecording();
        }

        // Camera resources are released only when neither recording nor photo capture runs, so a
        // client that stops mid-recording leaves the recorder running.
        @Override
        public void onStop() throws RemoteException {

            if (isRecording() || isCapturePhotoStarted()) {
                ;
            } else {
                //자원 해제 하기..
                releaseResources();
            }
        }

        // Back from the client calls killAutoboy unconditionally. The stop intent and both
        // countdowns use the same call.
        @Override
        public void onBackPressed() throws RemoteException {
            killAutoboy();
        }


        /** -------------------------------------------------------------------------------
         * FunctionName($) :  goHome
         * Description($)  : 홈버튼 누름 핸들러로 보냄
         --------------------------------------------------------------------------------*/
        @Override
        public void goHome() throws RemoteException {
            Message msg;
            msg = new Message();
            msg.what = 72;

            // Case 72 calls onAppVisibilityChanged(true); moveToBack uses 71, which passes false.
            handler2.sendMessage(msg);
        }

        /** -------------------------------------------------------------------------------
         * FunctionName($) :  moveToBack
         * Description($)  : 핸들러로 보냄
         --------------------------------------------------------------------------------*/
        @Override
        public void moveToBack() throws RemoteException {
            Message msg;
            msg = new Message();
            msg.what = 71;
            handler2.sendMessage(msg);
        }

        /** -------------------------------------------------------------------------------
         * FunctionName($) :  setTestInfo
         * Description($)  : 문자열을 핸들러로 보냄
         --------------------------------------------------------------------------------*/
        @Override
        public void setTestInfo(String s) throws RemoteException {
            // The text reaches the preview controller's onPathChanged through message 73 on the
            // main looper.
            Message msg;
            msg = new Message();
            msg.what = 73;

            msg.obj = s;

            handler2.sendMessage(msg);
        }

        /** -------------------------------------------------------------------------------
         * FunctionName($) :  refreshLayout
         * Description($)  : 화면 갱신하도록 핸들러 보냄
         --------------------------------------------------------------------------------*/
        @Override
        public void refreshLayout() throws RemoteException {
            // Handled as message 70, which asks the preview controller to update its layout.
            Message msg;
            msg = new Message();
            msg.what = 70;

            handler2.sendMessage(msg);

        }
    };

    /** -------------------------------------------------------------------------------
     * FunctionName($) :  getCallbackItem
     * Description($)  : 핸들값 따로 보냄, 일단은 하나밖에 없음
     --------------------------------------------------------------------------------*/
    private RecorderServiceCallback getCallbackItem() {
        // Opens a RemoteCallbackList broadcast and returns its first item. When an item is
        // returned the broadcast stays open, and the caller must call finishBroadcast after using
        // it: beginBroadcast throws IllegalStateException if a broadcast is already open. With no
        // clients the broadcast is closed here and null is returned. Any exception also gives
        // null.
        try {
            if (callbacks.beginBroadcast() > 0) {
                return callbacks.getBroadcastItem(0);
            }
            callbacks.finishBroadcast();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /** -------------------------------------------------------------------------------
     * FunctionName($) :  checkActivity
     * Description($)  : 엑티비티가 살아있는지 체크
     --------------------------------------------------------------------------------*/
    private void checkActivity() {
        // The client answers through checkAlive. A RemoteException from a dead client is printed
        // and ignored, and finishBroadcast still runs.
        RecorderServiceCallback item = getCallbackItem();
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    item.checkAlive();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : notifyFinish
     *  Description($) : 종료를 콜백에 알림
     *******************************************************************************************************/
    private void notifyFinish() {

        // Tells the client that the recorder finished. Called from messages 53 and 55, so it runs
        // on the main looper.
        RecorderServiceCallback item = getCallbackItem();
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    item.onFinish();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : showLowBatteryCountdown
     *  Description($) : 00초 남았습니다.
     *******************************************************************************************************/
    private void showLowBatteryCountdown(int cnt) {

        // The format string takes the remaining seconds as its only argument.
        String message = String.format(AppUtils.getLocalizedString(getApplicationContext(), R.string.no_more_file_secure_space), cnt);
        ((GlobalApplication) getApplicationContext()).showToast(message, Toast.LENGTH_LONG);
    }

    /******************************************************************************************************
     *  FunctionName($) : showPowerDisconnectStopped
     *  Description($) : 전원 분리로 종료 알림
     *******************************************************************************************************/
    private void showPowerDisconnectStopped() {

        ((GlobalApplication) getApplicationContext()).showToast(AppUtils.getLocalizedString(getApplicationContext(), R.string.stop_recode_at_power_disconnect), Toast.LENGTH_LONG);
    }

    /******************************************************************************************************
     *  FunctionName($) : NoMoreFileSpace
     *  Description($) : 종료 메시지를 토스트와 알림으로 보여줌
     *******************************************************************************************************/
    private void NoMoreFileSpace() {

        // The message is shown as a long toast and also as an alert through notifier, under the
        // save-path-failed title.
        String text = AppUtils.getLocalizedString(getApplicationContext(), R.string.no_more_file_space);

        ((GlobalApplication) getApplicationContext()).showToast(text, Toast.LENGTH_LONG);

        notifier.showAlert(AppUtils.getLocalizedString(getApplicationContext(), R.string.save_path_failed), AppUtils.getLocalizedString(getApplicationContext(), R.string.no_more_file_space));

    }

    /** -------------------------------------------------------------------------------
     * FunctionName($) :  handleEmergencyRecording
     * Description($)  : 긴급 녹화 요청 처리
     --------------------------------------------------------------------------------*/
    private void handleEmergencyRecording(Intent intent) {

        // Defaults to video when the isSnapshotOn extra is missing.
        boolean bSnapshotRecord = intent.getBooleanExtra("isSnapshotOn", false);

        // A running recorder view switches to manual mode. Otherwise recording starts in the
        // background only if the intent asks for it.
        if (getRecorderView() != null) {
            startManualMode();
        } else {
            startPaidBackgroundRecording(intent, bSnapshotRecord);
        }
    }


    /** -------------------------------------------------------------------------------
     * FunctionName($) : void startPaidBackgroundRecording(Intent intent, boolean bSnapshotRecord)
     * Description($)  : 백그라운드 녹화 요청이면 녹화 시작
     * @param intent : 요청 intent
     * @param bSnapshotRecord : 사진 인지 아닌지 값
     --------------------------------------------------------------------------------*/
    private void startPaidBackgroundRecording(Intent intent, boolean bSnapshotRecord) {

        // Without isPaidBackgroundRecording, the emergency intent is dropped when no recorder view
        // exists.
        if (intent.getBooleanExtra("isPaidBackgroundRecording", false)) {
            initRecording();
            // The snapshot flag picks one of video and photo. isSnapshotOn true gives
            // RecorderStatus(false, true); false gives (true, false).
            showRecorderWithStatus(new RecorderStatus(!bSnapshotRecord, bSnapshotRecord));
        }
    }

    /** -------------------------------------------------------------------------------
     * FunctionName($) :  notifyBackgroundRecording
     * Description($)  : 백그라운드 녹화 여부를 콜백에 알림
     --------------------------------------------------------------------------------*/
    private void notifyBackgroundRecording(boolean isPaidVersion) {
        // Passes the background-recording flag from the intent to the client. Without a client
        // nothing is sent.
        RecorderServiceCallback item = getCallbackItem();
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    item.onBackgroundRecordingChanged(isPaidVersion);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /** -------------------------------------------------------------------------------
     * FunctionName($) : void handleRecordRequest(Intent intent)
     * Description($)  : 녹화 요청시 처리
     --------------------------------------------------------------------------------*/
    private void handleRecordRequest(Intent intent) {

        // Two paths: with a recorder view the request acts on the recorder directly; otherwise a
        // view is brought up first.
        if (getRecorderView() != null) {
            boolean isPaidVersion = intent.getBooleanExtra("isPaidBackgroundRecording", false);
            // pendingStart follows the isPaidBackgroundRecording extra, which is false when
            // absent.
            pendingStart = isPaidVersion;

            notifyBackgroundRecording(isPaidVersion);
            boolean isRestart = intent.getBooleanExtra("isRestart", false);
            boolean bSaveRecording = intent.getBooleanExtra("isSaveRecording", false);

            // A restart with isSaveRecording during recording marks the current clip for saving.
            // Any other restart calls toggleRecording.
            if (isRestart) {

                if (bSaveRecording && isRecording()) {

                    markForSave();

                } else {
                    toggleRecording();
                }

            } else {
                // A plain request starts recording when idle, after showing the recording
                // notification. While recording, the same request calls killAutoboy instead.
                if (isRecording() == false) {

                    // 녹화시작 해주는 코드
                    showNotificationWithType(0, null, R.string.movie_record_title);
                    startRecording();

                } else {
                    killAutoboy();
                }
            }
        } else {

            // The recording notification is shown before any recorder view exists.
            showNotificationWithType(0, null, R.string.movie_record_title);

            {
                // A visible client gets a start status half a second later through message 22.
                // Otherwise the main activity is opened with isPaidBackgroundRecording set to true
                // on the same intent.
                if (isActivityVisible()) {

                    sendRecorderStatus(new RecorderStatus(true, false), 500);

                } else {

                    intent.putExtra("isPaidBackgroundRecording", true);
                    openMainActivity(intent);
                }
            }
        }
    }

    /** -------------------------------------------------------------------------------
     * FunctionName($) : void handleBatteryInfo(Intent batteryInfo2)
     * Description($)  : 배터리 상태값 호출
     * @param batteryInfo2 : 배터리 상태값 객체
     --------------------------------------------------------------------------------*/
    private void handleBatteryInfo(Intent batteryInfo2) {

        // Null when the sticky battery intent has never been sent.
        if (batteryInfo2 == null) {
            return;
        }

        // Percent by integer division, with scale defaulting to 100. Level 5 of scale 200 gives
        // 500 / 200 = 2, which is below 3. A missing level extra counts as 0%.
        int level = batteryInfo2.getIntExtra("level", 0) * 100 / batteryInfo2.getIntExtra("scale", 100);

        //얼마 이하일때 종료 적용
        int limitPerCnt = AppSettings.getLowBatteryStopOption(getApplicationContext());

        // 설정이 없으면 pass
        if (limitPerCnt <= 0) {

        } else {
            // Option 1 stops at once below 3 percent. Larger values start a
            // countdown only below 3 percent.
            if (limitPerCnt == 1) {
                if (level < 3) {
                    killAutoboy();
                }

            } else {

                // 배터리 3% 미만일때 동작
                if (level < 3 && !handler2.hasMessages(53)) {

                    // Message 53 ticks once a second. The hasMessages check keeps repeated battery
                    // broadcasts below 3% from starting a second chain.
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.what = 53;

                    handler2.sendMessageDelayed(msg, 1000);
                }
            }
        }

        // The latest battery intent is stored in the inherited launchIntent, overwriting it on
        // every battery broadcast.
        this.launchIntent = batteryInfo2;
    }


    /** -------------------------------------------------------------------------------
     * FunctionName($) : preferenceReceiver
     * Description($)  : 설정 변경 수신
     --------------------------------------------------------------------------------*/
    private WakefulBroadcastReceiver preferenceReceiver = new WakefulBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            // Floating-window changes call onAppVisibilityChanged(false). Orientation and theme
            // changes are received but need no work here.
            if ("ACTION_FLOATING_CHANGED".equals(intent.getAction())) {
                onAppVisibilityChanged(false);
            } else if ("ACTION_SDCARD_MOUNTED".equals(intent.getAction())
                    || "ACTION_SDCARD_UNMOUNTED".equals(intent.getAction())) {
                // Mount and unmount both go to handleSdcardAction with their action string.
                handleSdcardAction(intent.getAction());

            } else if ("ACTION_ORIENTATION_CHANGED".equals(intent.getAction())
                    || "ACTION_THEME_CHANGED".equals(intent.getAction())) {

            } else if ("ACTION_READ_PHONE_STATE_CHANGED".equals(intent.getAction())) {
                // Runs registration again after the phone-state permission changes. A listener
                // that already exists is kept.
                registerPhoneListener();
            } else if ("ACTION_GPS_METHOD_CHANGED".equals(intent.getAction())) {
                // The old provider is stopped, a new one is built from the GPS method setting, and
                // it starts at once, whether or not recording runs.
                locationProvider.stop();

                createLocationProvider();

                locationProvider.start();
            }
        }
    };


    /** -------------------------------------------------------------------------------
     * FunctionName($) : shutdownReceiver
     * Description($)  : 녹화 셧다운 리시버
     --------------------------------------------------------------------------------*/
    private WakefulBroadcastReceiver shutdownReceiver = new WakefulBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (Intent.ACTION_SHUTDOWN.equals(action)) {

                // killPending is set before stopRecording, so the flag is already in place while
                // the stop runs.
                killPending = true;

                stopRecording();
            }
        }
    };

    /** -------------------------------------------------------------------------------
     * FunctionName($) : sensorSettingReceiver
     * Description($)  : 진동감지, GPS 세팅값이 달라질 경우 호출
     --------------------------------------------------------------------------------*/
    private WakefulBroadcastReceiver sensorSettingReceiver = new WakefulBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // getAction is not null-checked; every intent that reaches a registered receiver
            // matches one of its filter actions.
            if (intent.getAction().equals("ACTION_SENSOR_VALUE_CHANGED")) {

                boolean bEnable = AppSettings.isShockDetectionEnabled(getApplicationContext());

                if (bEnable) {

                    // Registering again builds a new ShakeDetector with the new sensitivity. When
                    // detection is off nothing is registered, so nothing needs replacing.
                    unregisterShakeSensor();
                    registerShakeSensor();
                }

            } else if (intent.getAction().equals("ACTION_SENSOR_SETTING_CHANGED")) {
                // Registers or unregisters according to the on/off setting.
                updateShakeSensor();
            } else if (intent.getAction().equals("ACTION_GPS_SETTING_CHANGED")) {
                // The GPS setting broadcast starts the current provider when isCaptureEnabled is
                // true and stops it otherwise.
                if(AppSettings.isCaptureEnabled(getApplicationContext())) {
                    locationProvider.start();
                } else {
                    locationProvider.stop();
                }
            }
        }
    };


    /** -------------------------------------------------------------------------------
     * FunctionName($) : screenReceiver
     * Description($)  : 화면 꺼짐/켜짐시 호출
     --------------------------------------------------------------------------------*/
    private WakefulBroadcastReceiver screenReceiver = new WakefulBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // With restartOnScreenOn false, a wake lock named after this class is held while
                // the screen is off and released when it comes back on.
                if (restartOnScreenOn) {

                    onScreenOff();

                } else {
                    WakeLockManager.acquire(getApplicationContext(), RecorderService.class.getName());
                }

                // Preview visibility follows the screen in both modes.
                setPreviewVisibility(false);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                if (restartOnScreenOn) {
                    onScreenOn();
                } else {
                    WakeLockManager.release(getApplicationContext(), RecorderService.class.getName());
                }

                setPreviewVisibility(true);
            }
        }
    };

    /** -------------------------------------------------------------------------------
     * FunctionName($) : batteryReceiver
     * Description($)  : 배터리 이벤트 감지
     --------------------------------------------------------------------------------*/
    private WakefulBroadcastReceiver batteryReceiver = new WakefulBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            // Power connect and disconnect are received but not acted on here. The
            // power-disconnect stop arrives as intents to onStartCommand.
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())
                    || Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

                // Every battery change runs the low-battery check again.
                handleBatteryInfo(intent);
            }
        }
    };


    /** -------------------------------------------------------------------------------
     * FunctionName($) : void onCreate()
     * Description($)  : 서비스 시작시 초기화..
     --------------------------------------------------------------------------------*/
    @Override
    public void onCreate() {
        super.onCreate();

        logger2.debug("RecorderService-onCreate");

        //Activity Lifecycle 등록
        GoogleStats.getInstance(getApplicationContext()).registerActivityCallbacks(activityCallbacks);

        //Service 시작시 notification
        AppUtils.startForegroundNotificationWithType(this,
                "AUTOBOY_RECORDING_NOTIFICATIONS",
                100011,
                192);


        //브로드 캐스터 등록...
        registerReceivers();
        //위치 담당 리스너 시작...
        createLocationProvider();
        // Registers this service as the base's RecorderCallbacks, so the base calls its notify,
        // activity-state and mode methods. The receivers above run on the main thread, which is
        // busy in onCreate, so none can reach locationProvider before createLocationProvider sets
        // it. Only the sticky battery intent is handled at once, and that path does not use the
        // provider.
        setRecorderCallbacks(this);
    }

    /** -------------------------------------------------------------------------------
     * FunctionName($) : void onDestroy()
     * Description($)  : 서비스 제거
     --------------------------------------------------------------------------------*/
    @Override
    public void onDestroy() {
        // Base teardown runs first; then each registration made in onCreate and initRecording is
        // undone.
        super.onDestroy();

        //브로드 캐스터 해제...
        unregisterReceivers();

        if (phoneStateListener != null) {
            TelephonyManager phoneManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE removes every event for this listener. Setting the field to null lets a
            // later registerPhoneListener create a new one.
            phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }

        //프레그라운드 서비스 해제...
        stopForeground(true);

        GoogleStats.getInstance(getApplicationContext()).unregisterActivityCallbacks(activityCallbacks);

        // A pending manual-mode timer is dropped, so stopEmergencyMode is not called after
        // teardown.
        if (handler2.hasMessages(51)) {
            handler2.removeMessages(51);
        }

        unregisterShakeSensor();

        if (locationProvider != null) {
            locationProvider.stop();
        }

        // The low-battery countdown is stopped as well.
        handler2.removeMessages(53);
        // kill unregisters every client and makes later register calls fail.
        callbacks.kill();
        binder.attachInterface(null, null);
        onScreenOn();
        // Releases any wake locks WakeLockManager still holds, including the one the screen
        // receiver takes.
        WakeLockManager.clearAll();
    }

    /******************************************************************************************************
     *  FunctionName($) : registerShakeSensor
     *  Description($) : 센서 객체 초기화.. 핸들러 적용 매니져 등록.. 쉐이크 감지하도록..
     *******************************************************************************************************/
    private void registerShakeSensor() {

        // Runs only when shock detection is enabled; otherwise the fields are left as they are.
        if (AppSettings.isShockDetectionEnabled(getApplicationContext())) {

            sensorHandler = new ShakeDetector(getApplicationContext(), this);
            sensorHandler.setThreshold(AppSettings.getShockSensitivity(getApplicationContext()));

            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Devices without an accelerometer get no listener, but sensorManager stays set.
            // updateShakeSensor will then not try again, and unregisterShakeSensor still clears
            // the fields.
            if (sensor != null) {
                sensorManager.registerListener(sensorHandler.getListener(), sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : unregisterShakeSensor
     *  Description($) : 센서 종료시키기..
     *******************************************************************************************************/
    private void unregisterShakeSensor() {
        // Both fields must be set. They are cleared together, so a later registerShakeSensor
        // starts fresh.
        if (sensorManager != null && sensorHandler != null) {
            sensorManager.unregisterListener(sensorHandler.getListener());
            sensorManager = null;
            sensorHandler = null;
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : updateShakeSensor
     *  Description($) : 설정에 따라 센서 등록 또는 해제
     *******************************************************************************************************/
    private void updateShakeSensor() {
        if (AppSettings.isShockDetectionEnabled(getApplicationContext())) {
            // A null sensorManager means nothing is registered yet. An existing registration is
            // kept, and its threshold stays as set.
            if (sensorManager == null) {
                registerShakeSensor();
            }
        } else {
            unregisterShakeSensor();
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : initRecording
     *  Description($) : 녹화 시작 전 위치, 센서 초기화
     *******************************************************************************************************/
    private void initRecording() {
        // Clears the stopped flag kept by RecordingState before anything starts.
        RecordingState.setStopped(getApplicationContext(), false);
        // SDK 14 and above takes the onScreenOff and onScreenOn path of the screen receiver; older
        // versions take the wake-lock path.
        if (Build.VERSION.SDK_INT >= 14) {
            restartOnScreenOn = true;
        } else {
            restartOnScreenOn = false;
        }
        // startCount is reset each time recording is prepared.
        startCount = 0;
        // Needs createLocationProvider to have run, which onCreate does.
        locationProvider.start();
        // Runs only when no detector exists, so calling initRecording again does not register a
        // second listener.
        if (sensorHandler == null && AppSettings.isShockDetectionEnabled(getApplicationContext())) {
            registerShakeSensor();
        }
        // paused is set here; the alarm action in onStartCommand acts only while it is true.
        paused = true;
    }

    /******************************************************************************************************
     *  FunctionName($) : onScreenOff
     *  Description($) : 화면이 꺼졌을 때 호출
     *******************************************************************************************************/
    private void onScreenOff() {
    }

    /******************************************************************************************************
     *  FunctionName($) : onScreenOn
     *  Description($) : 스크린 등장시 호출
     *******************************************************************************************************/
    private void onScreenOn() {
    }

    /******************************************************************************************************
     *  FunctionName($) : notifyRecordingStarted
     *******************************************************************************************************/
    @Override
    public void notifyRecordingStarted() {
        // Same pattern as each notify method below: take the first client, call it, print any
        // RemoteException, then close the broadcast. With no client nothing happens.
        RecorderServiceCallback item = getCallbackItem();
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    item.onRecordingStarted();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : notifyRecordingStopped
     *******************************************************************************************************/
    @Override
    public void notifyRecordingStopped() {
        RecorderServiceCallback item = getCallbackItem();
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    item.onRecordingStopped();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : notifyCaptureStarted
     *******************************************************************************************************/
    @Override
    public void notifyCaptureStarted() {
        RecorderServiceCallback item = getCallbackItem();
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    item.onCaptureStarted();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : notifyCaptureStopped
     *******************************************************************************************************/
    @Override
    public void notifyCaptureStopped() {

        RecorderServiceCallback item = getCallbackItem();
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    item.onCaptureStopped();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : notifyGpsFixed
     *  Description($) : GPS신호 잡혔을 때 알림
     *******************************************************************************************************/
    @Override
    public void notifyGpsFixed() {

        RecorderServiceCallback item = getCallbackItem();
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    item.onGpsFixed();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : isActivityVisible
     *  Description($) : 등록된 엑티비티가 보이는지 확인
     *******************************************************************************************************/
    @Override
    public boolean isActivityVisible() {

        // False when no client is registered or the isVisible call throws.
        RecorderServiceCallback item = getCallbackItem();
        boolean result = false;
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    result = item.isVisible();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }

        return result;
    }

    /******************************************************************************************************
     *  FunctionName($) : notifyReset
     *  Description($) : 코스 초기화...
     *******************************************************************************************************/
    @Override
    public void notifyReset() {

        RecorderServiceCallback item = getCallbackItem();
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    item.onReset();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : notifyMessage
     *  Description($) : 메시지를 콜백에 전달
     *******************************************************************************************************/
    @Override
    public void notifyMessage(String message) {

        RecorderServiceCallback item = getCallbackItem();
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    item.onMessage(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : isActivityReady
     *******************************************************************************************************/
    @Override
    public boolean isActivityReady() {
        // Works like isActivityVisible but calls isReady. False without a client.
        RecorderServiceCallback item = getCallbackItem();
        boolean result = false;
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    result = item.isReady();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }

        return result;
    }

    /******************************************************************************************************
     *  FunctionName($) : notifyStatus
     *******************************************************************************************************/
    @Override
    public void notifyStatus() {

        RecorderServiceCallback item = getCallbackItem();
        if (item == null) {

        } else {
            if (item != null) {
                try {
                    item.onStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : getRecordMode
     *******************************************************************************************************/
    @Override
    public int getRecordMode() {
        // 1 after startAutoMode and 2 after startManualMode.
        return recordMode;
    }

    /**
     * Takes effect from the next location fix. Fixes already passed on keep the flag they had.
     */
    @Override
    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    /******************************************************************************************************
     *  FunctionName($) : openRecorder
     *  Description($) : 녹화 화면 띄우기
     *******************************************************************************************************/
    @Override
    public void openRecorder(boolean recording, boolean capture) {
        // The Recorder activity is always opened with ACTION_RECORD_NORMAL through a
        // PendingIntent.
        Intent intent = new Intent(getApplicationContext(), Recorder.class);
        try {
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("ACTION_RECORD_NORMAL");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this activity
            // and updates its contents each time. Failures while creating or sending it are only
            // logged.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                logger2.error("ErrorMsg : " + e.getMessage());
            }
        } catch (Exception e) {
            logger2.error("ErrorMsg : " + e.getMessage());
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : startAutoMode
     *  Description($) : 수동 모드 타이머 해제 후 자동 모드로
     *******************************************************************************************************/
    @Override
    public void startAutoMode() {
        // Dropping message 51 keeps an ended manual period from calling stopEmergencyMode later.
        if (handler2.hasMessages(51)) {
            handler2.removeMessages(51);
        }
        recordMode = 1;
    }

    /******************************************************************************************************
     *  FunctionName($) : onFullscreenChanged
     *******************************************************************************************************/
    @Override
    public void onFullscreenChanged() {
        // Lays out the preview again, then broadcasts ACTION_FULLSCREEN_CHANGED through
        // GoogleStats.
        if (previewController != null) {
            previewController.updateLayout();
        }
        GoogleStats.sendBroadcast(getApplicationContext(), "ACTION_FULLSCREEN_CHANGED");
    }

    /******************************************************************************************************
     *  FunctionName($) : startManualMode
     *  Description($) : 수동 모드로 바꾸고 설정된 시간 뒤에 종료 메시지 보냄
     *******************************************************************************************************/
    @Override
    public void startManualMode() {
        // A second call during manual mode returns early, so repeated shakes neither restart the
        // timer nor queue another message 51.
        if (recordMode == 2) {
            return;
        }
        recordMode = 2;
        // The duration is in seconds and is turned into milliseconds: 30 gives 30000 ms until
        // message 51 calls stopEmergencyMode. The long multiplication keeps large values from
        // overflowing int.
        long seconds = AppSettings.getManualModeDuration(getApplicationContext());
        handler2.sendEmptyMessageDelayed(51, seconds * 1000L);
        // The preview is released as manual mode begins.
        releasePreview();
    }

    /******************************************************************************************************
     *   Description($) : 서비스 사용자로 부터 이벤트 감지하는 콜백 리스너..
     *******************************************************************************************************/
    Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {

            if(activity != null) {
                if (activity.getComponentName() != null) {
                    // updateActivityState is called with the Recorder class name for every stopped
                    // activity, whichever one stopped.
                    IntentHelper.updateActivityState(getApplicationContext(), Recorder.class.getCanonicalName());
                    boolean b = Recorder.class.getCanonicalName().equals(activity.getComponentName().getClassName());


                    // The three dialog activities count as part of the recorder, so stopping one
                    // does not change visibility.
                    boolean bOtherActivity = isDialogActivity(activity);


                    logger2.debug("onActivityStopped isRecorderActivity : "+b);

                    // Any other stopped activity calls onAppVisibilityChanged(false).
                    if (!b && !bOtherActivity) {
                        //pause..
                        onAppVisibilityChanged(false);
                    }
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

            if (activity != null) {
                if (activity.getComponentName() != null) {
                    boolean b = Recorder.class.getCanonicalName().equals(activity.getComponentName().getClassName());

                    logger2.debug("onActivityResumed isRecorderActivity : " + b);

                    boolean bOtherActivity = isDialogActivity(activity);

                    // Any other activity coming to the front calls applyForeground(false). The
                    // recorder and the dialogs are skipped.
                    if (!b && !bOtherActivity) {
                        applyForeground(false);
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }
    };

    /**
     * Matches the component's class name against the canonical names of AutoStartDialog,
     * AutoStopDialog and CertFailDialog.
     */
    private boolean isDialogActivity(Activity activity) {

        return AutoStartDialog.class.getCanonicalName().equals(activity.getComponentName().getClassName())
                || AutoStopDialog.class.getCanonicalName().equals(activity.getComponentName().getClassName())
                || CertFailDialog.class.getCanonicalName().equals(activity.getComponentName().getClassName());
    }

    /******************************************************************************************************
     *  FunctionName($) : onUnbind
     *  Description($) : Service UnBind
    *******************************************************************************************************/
    @Override
    public boolean onUnbind(Intent intent) {

        logger2.error("RecorderService-->onUnbind");

        // Recording or capture keeps the service running after the last client unbinds, through
        // onAppVisibilityChanged(true). Otherwise the service stops itself.
        if (isRecording() || isCapturePhotoStarted()) {
            onAppVisibilityChanged(true);
        } else {

            //Service 자원 해제.
            AppUtils.stopServiceSafely(this);

        }

        return super.onUnbind(intent);
    }

    /******************************************************************************************************
     *  FunctionName($) : onBind
     *  Description($) : Service Bind
     *******************************************************************************************************/
    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        logger2.error("RecorderService-->onBind");
        // Every bind gets the same stub instance.
        return binder;
    }

    /******************************************************************************************************
     *  FunctionName($) : onStartCommand
     *  Description($) : 수신 intent의 action에 따라 처리
     *******************************************************************************************************/
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A blocked service calls killAutoboy and asks not to be recreated.
        if (AppUtils.isServiceBlocked(getApplicationContext(), true)) {
            killAutoboy();

            return START_NOT_STICKY;
        }

        // A START_STICKY restart after the process dies delivers a null intent. Such a call only
        // returns.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        logger2.error("RecorderService-->onStartCommand-->" + intent.getAction());

        // super.onStartCommand runs only for non-null intents on an unblocked service. Its result
        // chooses the branch below.
        int ret = super.onStartCommand(intent, flags, startId);

        // These actions first ask the client whether it is alive.
        if ("VISIBLE".equals(intent.getAction())
                || "HIDE".equals(intent.getAction())
                || "GO_HOME".equals(intent.getAction())) {
            //엑티비티 체크
            checkActivity();
        }

        // When the base returns -1000, a running recording is stopped with killPending set;
        // otherwise the service stops itself. No action below is handled in that case.
        if (ret == -1000) {

            if (isRecording()) {

                killPending = true;

                stopRecording();
            } else {
                //자원 해제.
                AppUtils.stopServiceSafely(this);
            }

        } else if ("VISIBLE".equals(intent.getAction())
                || "HIDE".equals(intent.getAction())
                || "STOP_RECORDING".equals(intent.getAction())
                || "STOP".equals(intent.getAction())
                || "ACTION_TOGGLE_PHOTO".equals(intent.getAction())
                || "GO_HOME".equals(intent.getAction())) {
            logger2.error("ACTION_SERVICE_STANDOUT_FLAG");

        } else if ("KILL_AUTOBOY".equals(intent.getAction())) {
            logger2.error("ACTION_KILL_AUTOBOY");
        } else if ("com.zalravo.blackbox.recode.service.alarm".equals(intent.getAction())) {

            // The alarm action calls onScreenOff only while paused and with the screen off.
            if (paused && !AppUtils.isScreenOn2(getApplicationContext())) {

                onScreenOff();

            }
        } else if ("ACTION_SAVE_RESTART_RECORDING".equals(intent.getAction())) {

            if (intent == null) {
                return START_STICKY;
            }

            // Save-and-restart requests go through the same handler as plain record requests. The
            // handler reads isRestart and isSaveRecording from the intent.
            handleRecordRequest(intent);

        } else if ("ACTION_STOP_RECORDING".equals(intent.getAction())) {
            // Explicit stop and emergency actions return here with START_STICKY.
            killAutoboy();
            return START_STICKY;

        } else if ("ACTION_EMERGENCY_RECORDING".equals(intent.getAction())) {
            handleEmergencyRecording(intent);
            return START_STICKY;

        } else if ("RECORDER_KILL_FROM_DISCONNECT_POWER".equals(intent.getAction())) {
            // Starts or cancels the message-68 countdown.
            startPowerDisconnectStop();
            return START_STICKY;

        } else if ("RECORDER_CANCEL_FROM_DISCONNECT_POWER".equals(intent.getAction())) {
            cancelPowerDisconnectStop();
            return START_STICKY;

        } else {
            // Any action not matched above, including a null action, is treated as a record
            // request.
            handleRecordRequest(intent);
        }

        return START_STICKY;

    }

    /**
     * An impact seen by the shock sensor starts the emergency recording, as
     * ACTION_EMERGENCY_RECORDING does: manual mode (record mode 2, so the clip is kept as an
     * event) for the configured time, with the emergency screen shown. Impacts are only acted on
     * while a recorder is running.
     */
    @Override
    public void onShake() {
        // Impacts are ignored while the service is stopping.
        if (getRecorderView() != null && !isStopping()) {
            startManualMode();
        }
    }

    /**
     * The save path changed in the camera options: the next segment goes to the chosen root, and
     * storage is checked again.
     */
    @Override
    public void onSavePathChanged() {
        ((GlobalApplication) getApplicationContext()).updateRootPath(AppSettings.getSavePath(getApplicationContext()));
        // Runs the base's storage check again right after the root path changes.
        startMemoryCheckNow();
    }

    /**
     * The speed unit index changed in the camera options: the unit label is refreshed.
     */
    @Override
    public void onOrientationChanged() {
        refreshPreview();
    }

    /**
     * The client stopped while nothing records: the camera preview is stopped. It starts again
     * when the window is laid out for the client or the floating window.
     */
    @Override
    public void releaseResources() {
        // Without a recorder view there is no camera to release.
        if (getRecorderView() != null) {
            getRecorderView().releaseCamera();
        }
    }

    @Override
    public void reportStats() {
        GoogleStats.sendStats(getApplicationContext());

    }

    /******************************************************************************************************
     *  FunctionName($) : onRecorderFinished
     *  Description($) : 종료 알림을 핸들러로 보냄
     *******************************************************************************************************/
    @Override
    protected void onRecorderFinished() {

        // Posting message 55 runs notifyFinish on the main looper, in order with the other queued
        // work.
        handler2.sendEmptyMessage(55);

    }

    @Override
    public void onLocationChanged(Location location) {

        // Each fix is converted, stamped with the current reconnecting flag and passed to the
        // preview. Fixes that arrive with no preview controller are dropped.
        GpsData item = LocationUtils.toGpsData(location);
        item.setFirebaseLog(reconnecting);
        if (previewController != null) {
            previewController.onGpsUpdate(item);
        }
    }

    @Override
    public void onProviderDisabled(String s) {

        // Only the GPS provider changes the preview's GPS state; other provider names are ignored.
        if (s.equals(LocationManager.GPS_PROVIDER)) {
            if (previewController != null) {
                previewController.setGpsEnabledState(false);
            }
        }
    }

    @Override
    public void onProviderEnabled(String s) {

        // Only the GPS provider name sets the preview's GPS state back to enabled.
        if (s.equals(LocationManager.GPS_PROVIDER)) {
            if (previewController != null) {
                previewController.setGpsEnabledState(true);
            }
        }
    }

    @Override
    public void onFixCountChanged(int satellites) {
        // The satellite count goes straight to the preview, and is dropped without a preview
        // controller.
        if (previewController != null) {
            previewController.setSatelliteCount(satellites);
        }
    }

    /******************************************************************************************************
     *  FunctionName($) : createLocationProvider
     *  Description($) : 위치서비스 만들기
     *******************************************************************************************************/
    private void createLocationProvider() {

        // Method 0 uses the Google provider when Play services are available and otherwise falls
        // back to the platform provider. Every other value uses the platform provider. The new
        // instance replaces the field without stopping the old one, and it is not started here.
        int method = AppSettings.getGpsMethod(getApplicationContext());
        if(method == 0) {
            boolean bServiceAvailable = isGooglePlayServicesAvailable();
            if (bServiceAvailable) {
                locationProvider = new GoogleGpsProvider(getApplicationContext(), this);
            } else {
                locationProvider = new AndroidGpsProvider(getApplicationContext(), this);
            }
        } else {
            locationProvider = new AndroidGpsProvider(getApplicationContext(), this);
        }
    }

    /**
     * Any result other than SUCCESS, such as Play services missing or out of date, counts as
     * unavailable.
     */
    private boolean isGooglePlayServicesAvailable() {

        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext())
                == ConnectionResult.SUCCESS;
    }


}
