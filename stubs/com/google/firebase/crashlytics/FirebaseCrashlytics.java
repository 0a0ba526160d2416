package com.google.firebase.crashlytics;

/**
 * Stand-in for the Firebase Crashlytics SDK (not served on Maven Central). No crash reports are
 * sent anywhere; it only keeps the collection switch that the settings screen turns on and off.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.collectionEnabled = enabled;
    }
}
