/*
 * Static checks for the build-flavor resource flag and for whether the app appears to come from
 * the Amazon store.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.os.Build;

public class StoreUtils {
    public static Boolean isLiveFlavor(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.appflavor_live);
    }

    public static Boolean isInstalledFromAmazon(Context ctx) {
        String installer = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
        // With no recorded installer, a device whose manufacturer is "amazon" (in any case)
        // counts. Otherwise the installer's package name must contain "amazon".
        if (installer == null) {
            return Build.MANUFACTURER.equalsIgnoreCase("amazon");
        }
        return installer.contains("amazon");
    }
}
