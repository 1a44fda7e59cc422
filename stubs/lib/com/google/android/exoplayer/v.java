// Stand-in for ExoPlayer 1.x's track format class, kept under the name com.google.android.exoplayer.v
// that PlayTranscodedRecordingActivity uses (ExoPlayer is not served here): one track of a stream,
// known by its MIME type.
package com.google.android.exoplayer;

public class v {
    public final String mimeType;

    public v(String mimeType) {
        this.mimeType = mimeType;
    }
}
