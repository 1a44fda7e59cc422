// Stand-in for ExoPlayer 1.x's track format class, kept under the name com.google.android.exoplayer.v
// that PlayTranscodedRecordingActivity uses (ExoPlayer is not served here): one track of a stream.
package com.google.android.exoplayer;

public class v {
}
