package com.zalravo.blackbox.video.youtube;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google sign-in, which needs Google Play services on a device: the device has Play
 * services, and GoogleAuthUtil hands out the OAuth token that a test set for an account (the
 * account itself is added to Robolectric's AccountManager by the test). An account without a
 * token is refused, as Google's auth server would.
 */
public class GoogleSignInShadows {

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    public static void setToken(String accountName, String token) {
        TOKENS.put(accountName, token);
    }

    @Implements(GoogleAuthUtil.class)
    public static class ShadowGoogleAuthUtil {

        @Implementation
        protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
            String token = accountName == null ? null : TOKENS.get(accountName);
            if (token == null) {
                throw new GoogleAuthException("BadUsername");
            }
            return token;
        }

        @Implementation
        protected static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
            return getToken(context, account == null ? null : account.name, scope);
        }

        @Resetter
        public static void reset() {
            TOKENS.clear();
        }
    }

    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowGooglePlayServicesUtil {

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
