// Stand-in for ExoPlayer 1.x's HLS source builder, kept under the name
// com.google.android.exoplayer.d.a.b that PlayTranscodedRecordingActivity uses (ExoPlayer is not
// served here): the stream URL the player com.google.android.exoplayer.d.a.a plays; nothing is
// fetched, so the user agent goes unused.
package com.google.android.exoplayer.d.a;

import android.content.Context;

public class b implements a.f {
    private final String url;

    public b(Context context, String userAgent, String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
