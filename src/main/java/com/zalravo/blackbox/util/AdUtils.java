/*
 * Static helpers around ads and pro status. createBanner returns a BannerAd only when the user is
 * not a pro user, and createActivityBanner builds one for an activity's adView container.
 * hasProAccess checks the pro flag on the application's auth data, then looks for a specific
 * companion package signed with this app's certificates. getAutoboyVersionCode reports that
 * package's version code.
 */
package com.zalravo.blackbox.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.adv.BannerAd;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AdUtils {

    public static String homeUrl = "http://homepage.example";

    public static BannerAd createActivityBanner(Activity activity) {
        // Refresh delay 0, text banner first, smart banner size, the default rate action on click,
        // and no hiding on close.
        return createBanner(activity, (ViewGroup) activity.findViewById(R.id.adView), 0, false, true, AdSize.SMART_BANNER, null, false);
    }

    public static BannerAd createBanner(final Context context, final ViewGroup banner, long refreshDelay, boolean fullSize, boolean useTextAd, AdSize adSize, View.OnClickListener listener, boolean hideOnClose) {
        // Returns null for pro users, so callers must null-check; a missing application counts as
        // non-pro and still yields a banner.
        if (RecordingUtils.getGlobalApplication(context) == null || !RecordingUtils.getGlobalApplication(context).isProUser()) {
            return new BannerAd(context, banner, refreshDelay, fullSize, useTextAd, adSize, listener, hideOnClose);
        } else {
            return null;
        }
    }

    public static void setProVersion(Context context, boolean isProVersion) {
        final GlobalApplication application = RecordingUtils.getGlobalApplication(context);
        if (application != null) {
            // With no application available, the setting is skipped without notice.
            application.updateRootPathFromSettings(isProVersion);
        }
    }

    /**
     * Returns a new mutable set of seven category names on each call, so callers may change it
     * freely.
     */
    public static Set<String> getAdCategories() {
        Set<String> categoriesRequest = new HashSet<>();
        categoriesRequest.add("game");
        categoriesRequest.add("app");
        categoriesRequest.add("shopping");
        categoriesRequest.add("car");
        categoriesRequest.add("travel");
        categoriesRequest.add("sports");
        categoriesRequest.add("health");
        return categoriesRequest;
    }

    public static boolean hasProAccess(Context context) {
        GlobalApplication application = RecordingUtils.getGlobalApplication(context);
        if (application.getAuthVo() != null && application.getAuthVo().isProVersion()) {
            return true;
        }

        // Any failure in the package scan is swallowed and treated as no access.
        try {
            final PackageManager packageManager = context.getPackageManager();
            final List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS);
            for (PackageInfo info : installedPackages) {
                // SIGNATURE_MATCH means both packages are signed with the same certificates, so a
                // package with the same name but a different signer is ignored.
                boolean sameAsCellParadise = PackageManager.SIGNATURE_MATCH == packageManager.checkSignatures(context.getPackageName(), info.packageName);
                if (info.packageName.equals("com.zalravo.autoboy") && sameAsCellParadise) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    public static boolean isKorean() {
        final Locale locale = Locale.getDefault();
        // the language check result is discarded; this always reports false
        if (locale != null) {
            "ko".equals(locale.getLanguage());
        }
        return false;
    }

    public static int getAutoboyVersionCode(Context context) {
        try {
            // Returns 0 when the package is not installed.
            return context.getPackageManager().getPackageInfo("com.zalravo.autoboy", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
