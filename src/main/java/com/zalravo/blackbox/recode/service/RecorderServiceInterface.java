package com.zalravo.blackbox.recode.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalravo.blackbox.vo.RecorderStatus;

/**
 * Binder interface of RecorderService, used by the Recorder activity. The service runs in the
 * app's own process, so the binder handed to onServiceConnected is the service's
 * RecorderServiceStub itself and calls are direct.
 */
public interface RecorderServiceInterface extends IInterface {

    String DESCRIPTOR = "com.zalravo.blackbox.recode.service.RecorderServiceInterface";

    void checkGoogleMap() throws RemoteException;

    /**
     * Prepares the recorder window; true asks for recording to start at once.
     */
    boolean startBackground(boolean foreground) throws RemoteException;

    /**
     * Resumes recording and capture from the status a little later.
     */
    boolean requestStart(RecorderStatus status) throws RemoteException;

    boolean isRecordingStarted() throws RemoteException;

    /**
     * Shows a confirm dialog; confirming hands msg to RecorderServiceCallback.onRelaunch.
     */
    void showRelaunchDialog(String message, String msg) throws RemoteException;

    void registerCallback(RecorderServiceCallback cb) throws RemoteException;

    void unregisterCallback(RecorderServiceCallback cb) throws RemoteException;

    /**
     * True when the activity may close. A running recording or capture is stopped and false is
     * returned.
     */
    boolean canExit() throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void onBackPressed() throws RemoteException;

    void goHome() throws RemoteException;

    void moveToBack() throws RemoteException;

    void setTestInfo(String info) throws RemoteException;

    void refreshLayout() throws RemoteException;

    /**
     * The service side: a Binder that is its own interface.
     */
    abstract class RecorderServiceStub extends Binder implements RecorderServiceInterface {

        public RecorderServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service's stub for a binder from this process, null for any other binder.
         */
        public static RecorderServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RecorderServiceInterface ? (RecorderServiceInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
