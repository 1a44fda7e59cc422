// Stand-in for the Google Cast SDK's RemoteMediaClient (play-services-cast-framework), which is
// not served here: the player of the stand-in cast device. It plays what it was loaded with on its
// own clock (SystemClock.uptimeMillis, which Robolectric's looper advances); a URL alone does not
// tell the device a stream's length, so it never ends by itself. Its listeners hear of changes on
// the main looper, as from a device.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private MediaStatus status = null;
    // The stream position at clockMark, in milliseconds.
    private long positionAtMark = 0;
    private long clockMark = 0;

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    /** Plays the media from playPosition (milliseconds), or holds it paused there. */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        // Unlike the Cast SDK's load, which returns a PendingResult for the request, this one
        // returns nothing and changes the status at once. Listeners hear of it only when the main
        // looper runs.
        for (Listener listener : new ArrayList<>(listeners))
            listener.onSendingRemoteMediaRequest();
        positionAtMark = Math.max(0, playPosition);
        clockMark = SystemClock.uptimeMillis();
        setStatus(new MediaStatus(mediaInfo,
                autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                MediaStatus.IDLE_REASON_NONE));
    }

    public MediaStatus getMediaStatus() {
        return status;
    }

    public int getPlayerState() {
        return status == null ? MediaStatus.PLAYER_STATE_UNKNOWN : status.getPlayerState();
    }

    public long getApproximateStreamPosition() {
        if (status == null)
            return 0;
        if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING)
            return positionAtMark + SystemClock.uptimeMillis() - clockMark;
        return positionAtMark;
    }

    private void setStatus(MediaStatus newStatus) {
        status = newStatus;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onMetadataUpdated();
                    listener.onStatusUpdated();
                }
            }
        });
    }
}
