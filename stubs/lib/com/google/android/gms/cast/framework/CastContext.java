// Stand-in for the Google Cast SDK's CastContext (play-services-cast-framework), which is not
// served here. Like the framework, it takes its options from the OptionsProvider that the
// manifest names in the meta-data below, and getSharedInstance throws when there is none. It
// stands for a phone on which no cast device is ever found: sessions start only when a test calls
// SessionManager.startSession().
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CastContext {
    static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance = null;

    private final Context appContext;
    private final CastOptions options;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context appContext, CastOptions options) {
        this.appContext = appContext;
        this.options = options;
    }

    /**
     * One instance per application; it throws IllegalStateException when the manifest names no
     * usable OptionsProvider.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context gets a new instance, with no session or listeners; the
        // Cast SDK keeps one instance for the whole process.
        if (sharedInstance == null || sharedInstance.appContext != appContext)
            sharedInstance = new CastContext(appContext, loadOptions(appContext));
        return sharedInstance;
    }

    private static CastOptions loadOptions(Context appContext) {
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String className = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_KEY);
            if (className == null)
                throw new IllegalStateException("no " + OPTIONS_PROVIDER_KEY + " in the manifest");
            OptionsProvider provider = (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(appContext);
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the cast options", e);
        }
    }

    public CastOptions getCastOptions() {
        return options;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
