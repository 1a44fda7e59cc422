/*
 * Listens for status changes on one cast session's remote media client. When the player reports
 * state 3 with idle reason 2, it loads the same media again with autoplay on, starting from
 * position 0. The other callbacks do nothing.
 */
package com.bravara.tvmosaic;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastPlaybackListener implements RemoteMediaClient.Listener {
    private CastSession castSession = null;

    CastPlaybackListener(CastSession castSession) {
        this.castSession = castSession;
    }

    @Override
    public void onStatusUpdated() {
        // Any exception from the session or the media client is swallowed, so a status callback
        // never throws back into the cast framework.
        try {
            if (castSession == null)
                return;

            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            int playerState = remoteMediaClient.getPlayerState();
            if (playerState == 3) {
                MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
                if (mediaStatus == null)
                    return;

                int idleReason = mediaStatus.getIdleReason();
                if (idleReason != 2)
                    return;

                remoteMediaClient.load(mediaStatus.getMediaInfo(), true, 0L);
            }
        }
        catch (Exception ex) {  }
    }

    @Override
    public void onMetadataUpdated() {

    }

    @Override
    public void onQueueStatusUpdated() {

    }

    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }

    @Override
    public void onAdBreakStatusUpdated() {

    }
}
