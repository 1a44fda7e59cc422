// Stand-in for the Google Cast SDK's OptionsProvider (play-services-cast-framework), which is not
// served here: what the class named in the manifest's cast meta-data implements.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
