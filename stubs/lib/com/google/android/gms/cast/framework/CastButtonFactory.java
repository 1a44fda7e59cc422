// Stand-in for the Google Cast SDK's CastButtonFactory (play-services-cast-framework), which is not
// served here. The real factory points the button at cast-device discovery; here no cast device is
// ever found, so the button has no device to offer and stays as it is.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        // Needs a cast context as the real factory does; this throws when the app has none.
        CastContext.getSharedInstance(context);
    }
}
