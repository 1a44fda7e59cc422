// Stand-in for ExoPlayer 1.x's HLS player (the wrapper around ExoPlayer that the app drives), kept
// under the name com.google.android.exoplayer.d.a.a and the member names that
// PlayTranscodedRecordingActivity calls (ExoPlayer is not served here). It plays its source's URL
// on its own clock (SystemClock.uptimeMillis, which Robolectric's looper advances). No stream is
// fetched, so what the stream would tell the player is fixed: it lasts defaultDuration (one hour),
// has one video track of VIDEO_WIDTH x VIDEO_HEIGHT, one audio track and no text track. States,
// reported to the listeners on the main looper: 1 idle, 2 preparing, 4 ready, 5 ended; a URL that
// is not http(s) is an error.
package com.google.android.exoplayer.d.a;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.l.r;
import com.google.android.exoplayer.v;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class a {
    /** The player's listener: state changes, errors, and the video's size. */
    public interface e {
        void a(boolean playWhenReady, int playbackState);

        void a(Exception e);

        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** Where the player's stream comes from. */
    public interface f {
        String getUrl();
    }

    public static long defaultDuration = 60 * 60 * 1000L;

    static final int STATE_IDLE = 1;
    static final int STATE_PREPARING = 2;
    /**
     * State 3, which ExoPlayer 1.x uses for buffering, is never reported: preparing goes straight
     * to ready, and seeks never buffer.
     */
    static final int STATE_READY = 4;
    static final int STATE_ENDED = 5;
    static final int VIDEO_WIDTH = 1280;
    static final int VIDEO_HEIGHT = 720;

    // Tracks by kind: 0 video, 1 audio, 2 text.
    private static final v[][] TRACKS = {{new v()}, {new v()}, {}};

    private final f source;
    private final long duration = defaultDuration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<e> listeners = new ArrayList<>();
    private final int[] selectedTracks = {0, 0, -1};
    private int state = STATE_IDLE;
    private boolean playWhenReady = false;
    // The position at clockMark, in milliseconds.
    private long positionAtMark = 0;
    private long clockMark = 0;

    private final r control = new r() {
        @Override
        public void start() {
            b(true);
        }

        @Override
        public void pause() {
            b(false);
        }

        @Override
        public boolean isPlaying() {
            return playWhenReady;
        }

        @Override
        public int getCurrentPosition() {
            return (int) position();
        }

        @Override
        public void seekTo(int positionMs) {
            a((long) positionMs);
        }
    };

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (position() < duration) {
                scheduleEnd();
                return;
            }
            positionAtMark = duration;
            clockMark = SystemClock.uptimeMillis();
            setState(STATE_ENDED);
        }
    };

    public a(f source) {
        this.source = source;
    }

    public String getUrl() {
        return source.getUrl();
    }

    /** Adds a listener. */
    public void a(e listener) {
        listeners.add(listener);
    }

    /** Seeks to positionMs. */
    public void a(long positionMs) {
        positionAtMark = Math.max(0, Math.min(duration, positionMs));
        clockMark = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    /** Prepares: opens the stream, then reports the video size and the ready state. */
    public void f() {
        if (state != STATE_IDLE)
            return;
        setState(STATE_PREPARING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String scheme = Uri.parse(source.getUrl()).getScheme();
                if (!"http".equals(scheme) && !"https".equals(scheme)) {
                    for (e listener : new ArrayList<>(listeners))
                        listener.a(new IOException("cannot open " + source.getUrl()));
                    return;
                }
                for (e listener : new ArrayList<>(listeners))
                    listener.a(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 1f);
                clockMark = SystemClock.uptimeMillis();
                setState(STATE_READY);
                scheduleEnd();
            }
        });
    }

    public r b() {
        return control;
    }

    /** Sets the surface the video would be drawn on; no picture is drawn here. */
    public void b(Surface surface) {
    }

    /** Plays (true) or pauses (false) once ready. */
    public void b(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        positionAtMark = position();
        clockMark = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        report();
        scheduleEnd();
    }

    /** Clears the surface. */
    public void d() {
    }

    /** Releases the player; nothing more is reported. */
    public void g() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playWhenReady = false;
        state = STATE_IDLE;
    }

    /** The number of tracks of a kind (1 audio, 2 text). */
    public int a(int kind) {
        return TRACKS[kind].length;
    }

    public v a(int kind, int index) {
        return TRACKS[kind][index];
    }

    /** The selected track of a kind, -1 for none. */
    public int b(int kind) {
        return selectedTracks[kind];
    }

    public void b(int kind, int index) {
        if (index >= -1 && index < TRACKS[kind].length)
            selectedTracks[kind] = index;
    }

    private long position() {
        if (state == STATE_READY && playWhenReady)
            return Math.min(duration, positionAtMark + SystemClock.uptimeMillis() - clockMark);
        return positionAtMark;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        if (state == STATE_READY && playWhenReady)
            handler.postDelayed(endCheck, Math.max(0, duration - position()));
    }

    private void setState(int newState) {
        state = newState;
        report();
    }

    private void report() {
        final boolean ready = playWhenReady;
        final int reported = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (e listener : new ArrayList<>(listeners))
                    listener.a(ready, reported);
            }
        });
    }
}
