package com.bravara.tvmosaic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the players while they hold audio focus: it claims the media buttons, so that no
 * other app reacts to them while a video plays. The keys themselves reach the player as key events.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Aborting is only meaningful for ordered broadcasts, so other media-button broadcasts are
        // left alone.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
