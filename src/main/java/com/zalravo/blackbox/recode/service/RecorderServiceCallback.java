package com.zalravo.blackbox.recode.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks from RecorderService to the Recorder activity, registered through
 * RecorderServiceInterface.registerCallback and kept in a RemoteCallbackList. Both run in the
 * app's process, so the activity's Stub is called directly.
 */
public interface RecorderServiceCallback extends IInterface {

    String DESCRIPTOR = "com.zalravo.blackbox.recode.service.RecorderServiceCallback";

    /** The relaunch dialog was confirmed; msg is the text handed to showRelaunchDialog. */
    void onRelaunch(String msg) throws RemoteException;

    /** The floating window was shown, hidden or sent home from a notification. */
    void checkAlive() throws RemoteException;

    /** The service finished recording and is closing. */
    void onFinish() throws RemoteException;

    void onBackgroundRecordingChanged(boolean background) throws RemoteException;

    void onRecordingStarted() throws RemoteException;

    void onRecordingStopped() throws RemoteException;

    void onCaptureStarted() throws RemoteException;

    void onCaptureStopped() throws RemoteException;

    void onGpsFixed() throws RemoteException;

    boolean isVisible() throws RemoteException;

    void onReset() throws RemoteException;

    /** A message from the service: the folder the user asked to choose as save path. */
    void onMessage(String message) throws RemoteException;

    /** True while the activity is finishing. */
    boolean isReady() throws RemoteException;

    /** The recorder window was (re)built and its surface is ready. */
    void onStatus() throws RemoteException;

    /**
     * The activity side: a Binder that is its own interface.
     */
    abstract class Stub extends Binder implements RecorderServiceCallback {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
