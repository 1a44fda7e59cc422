// Stand-in for ExoPlayer 1.x's player control, kept under the name com.google.android.exoplayer.l.r
// that PlayTranscodedRecordingActivity uses (ExoPlayer is not served here): the play/pause/seek
// face of the player com.google.android.exoplayer.d.a.a hands out. Times are in milliseconds.
package com.google.android.exoplayer.l;

public interface r {
    void start();

    void pause();

    boolean isPlaying();

    int getCurrentPosition();

    void seekTo(int positionMs);
}
