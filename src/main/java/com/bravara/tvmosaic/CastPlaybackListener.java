package com.bravara.tvmosaic;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * On a status update from the cast media client, hands the position to onStopped when the player
 * goes idle because it was stopped; other callbacks do nothing.
 */
public class CastPlaybackListener implements RemoteMediaClient.Listener {
    private CastSession castContext = null;

    CastPlaybackListener(CastSession castContext) {
        this.castContext = castContext;
    }

    @Override
    public void onStatusUpdated() {
        try {
            if (castContext == null)
                return;

            RemoteMediaClient remoteMediaClient = castContext.getRemoteMediaClient();
            int playerState = remoteMediaClient.getPlayerState();
            // Only an idle player (1) whose media was cancelled, that is stopped (2), counts.
            if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
                MediaStatus mediaInfo = remoteMediaClient.getMediaStatus();
                if (mediaInfo == null)
                    return;

                int idleReason = mediaInfo.getIdleReason();
                if (idleReason != 2)
                    return;

                onStopped((int) (remoteMediaClient.getApproximateStreamPosition() / 1000));
            }
        }
        catch (Exception ex) {  }
    }

    /** The position, in seconds, where the remote player stopped. */
    protected void onStopped(int position) {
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
