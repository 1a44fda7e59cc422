package com.bravara.tvmosaic;

import com.google.android.gms.cast.framework.e;
import com.google.android.gms.cast.framework.media.f;
import com.google.android.gms.cast.n;

/**
 * On a status update from the cast media client, replays the loaded media when the player is idle
 * for one reason code; other callbacks do nothing.
 */
public class CastPlaybackListener implements f.a {
    private e castContext = null;

    CastPlaybackListener(e castContext) {
        this.castContext = castContext;
    }

    @Override
    public void a() {
        try {
            if (castContext == null)
                return;

            f remoteMediaClient = castContext.a();
            int playerState = remoteMediaClient.j();
            // Only player state 3 with idle reason 2 triggers a reload of the same media.
            if (playerState == 3) {
                n mediaInfo = remoteMediaClient.q();
                if (mediaInfo == null)
                    return;

                int idleReason = mediaInfo.a().b();
                if (idleReason != 2)
                    return;

                remoteMediaClient.b(mediaInfo.b(), null);
            }
        }
        catch (Exception ex) {  }
    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void d() {

    }

    @Override
    public void e() {

    }

    @Override
    public void f() {

    }
}
