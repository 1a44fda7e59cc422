// Stand-in for LibVLC's MediaPlayer (org.videolan.libvlc); the served libvlc carries only Android
// native libraries, which cannot load in this JVM host. It plays its media on its own clock
// (SystemClock.uptimeMillis, which Robolectric's looper advances): play() reports Opening and
// Playing, then TimeChanged every TICK_MS while the clock runs, and EndReached when the time
// reaches the media's length. Events and the video layout are posted to the main looper, so under
// Robolectric they arrive when a test idles it. Time, length, position, seek (setPosition) and
// pause work against that clock; the video size reported is VIDEO_WIDTH x VIDEO_HEIGHT.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

public class MediaPlayer {
    public static class Event {
        /**
         * These codes are not LibVLC's own event type values, so compare events with these
         * constants and not with literal numbers.
         */
        public static final int Opening = 1;
        public static final int Playing = 2;
        public static final int TimeChanged = 3;
        public static final int EndReached = 4;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final long TICK_MS = 250;
    static final int VIDEO_WIDTH = 1280;
    static final int VIDEO_HEIGHT = 720;

    // Track id -1 switches the kind off.
    private static final TrackDescription[] AUDIO_TRACKS = {new TrackDescription(-1, "Disable"), new TrackDescription(1, "Track 1")};
    private static final TrackDescription[] SPU_TRACKS = {new TrackDescription(-1, "Disable")};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoOutput vout = new VideoOutput();
    private Media media = null;
    private EventListener eventListener = null;
    private boolean opened = false;
    private boolean playing = false;
    // The media time at clockMark, in milliseconds.
    private long timeAtMark = 0;
    private long clockMark = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing)
                return;
            if (getTime() >= media.getLength()) {
                timeAtMark = media.getLength();
                playing = false;
                post(Event.EndReached);
            } else {
                post(Event.TimeChanged);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public MediaPlayer(LibVLC libVlc) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    /** No sound is played here, so there is no audio output to choose. */
    public void setAudioOutput(String aout) {
    }

    public void setAudioOutputDevice(String id) {
    }

    public Media getMedia() {
        return media;
    }

    /** Stops what plays and takes the new media (or none) from its start. */
    public void setMedia(Media media) {
        stop();
        this.media = media;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void play() {
        if (media == null || playing)
            return;
        if (!opened) {
            opened = true;
            post(Event.Opening);
        }
        media.parsed = true;
        playing = true;
        clockMark = SystemClock.uptimeMillis();
        post(Event.Playing);
        vout.reportLayout();
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        // LibVLC reports a Paused event when it pauses; this player posts none, so listeners learn
        // of a pause only from isPlaying().
        if (!playing)
            return;
        timeAtMark = getTime();
        playing = false;
        handler.removeCallbacks(tick);
    }

    /** Stops and rewinds; events not yet delivered are dropped. */
    public void stop() {
        // LibVLC reports a Stopped event when it stops; this player sends none and drops the
        // events still queued.
        playing = false;
        opened = false;
        timeAtMark = 0;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        stop();
        media = null;
        eventListener = null;
        vout.detachViews();
    }

    /** The time in milliseconds; 0 without media. */
    public long getTime() {
        if (media == null)
            return 0;
        if (!playing)
            return timeAtMark;
        return Math.min(media.getLength(), timeAtMark + SystemClock.uptimeMillis() - clockMark);
    }

    /** The length in milliseconds; 0 without media. */
    public long getLength() {
        return media == null ? 0 : media.getLength();
    }

    /** The time as a fraction (0..1) of the length. */
    public float getPosition() {
        long length = getLength();
        return length > 0 ? (float) getTime() / length : 0;
    }

    /** Seeks to a fraction (0..1) of the length. */
    public void setPosition(float position) {
        if (media == null)
            return;
        timeAtMark = (long) (Math.max(0f, Math.min(1f, position)) * media.getLength());
        clockMark = SystemClock.uptimeMillis();
        post(Event.TimeChanged);
    }

    /** Known once the media is parsed or playing, null before. */
    public TrackDescription[] getAudioTracks() {
        return media != null && media.parsed ? AUDIO_TRACKS.clone() : null;
    }

    public TrackDescription[] getSpuTracks() {
        return media != null && media.parsed ? SPU_TRACKS.clone() : null;
    }

    /** False for a track the media does not have; there is no sound or picture to switch. */
    public boolean setAudioTrack(int id) {
        return findTrack(AUDIO_TRACKS, id) != null;
    }

    public boolean setSpuTrack(int id) {
        return findTrack(SPU_TRACKS, id) != null;
    }

    /** No sound or picture is rendered here, so delay, volume, aspect ratio and scale change nothing. */
    public void setAudioDelay(long delay) {
    }

    public void setVolume(int volume) {
    }

    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    private static TrackDescription findTrack(TrackDescription[] tracks, int id) {
        for (TrackDescription track : tracks) {
            if (track.id == id)
                return track;
        }
        return null;
    }

    private void post(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = eventListener;
                if (listener != null)
                    listener.onEvent(new Event(type));
            }
        });
    }

    /** It draws nothing on its surfaces; it reports the video's layout to the attached listener. */
    private class VideoOutput implements IVLCVout {
        private OnNewVideoLayoutListener layoutListener = null;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void detachViews() {
            layoutListener = null;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        void reportLayout() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OnNewVideoLayoutListener listener = layoutListener;
                    if (listener != null)
                        listener.onNewVideoLayout(VideoOutput.this, VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
                }
            });
        }
    }
}
