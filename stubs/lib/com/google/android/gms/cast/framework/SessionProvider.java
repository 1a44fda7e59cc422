// Stand-in for the Google Cast SDK's SessionProvider (play-services-cast-framework), which is not
// served here. The app adds none (CastOptionsProvider returns null), so it is only a type.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
