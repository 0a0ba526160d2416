package com.zalravo.blackbox;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import license.service.aidl.LicenseInterface;

/**
 * Test stand-in for the pro app's licence service (com.zalravo.autoboy.LicenseService), which is
 * not part of this app: its LicenseInterface answers every licence check with a refusal.
 */
public class RefusingLicenseService extends Service {

    private final LicenseInterface.Stub binder = new LicenseInterface.Stub() {
        @Override
        public boolean checkLicense(String publicKey) {
            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
