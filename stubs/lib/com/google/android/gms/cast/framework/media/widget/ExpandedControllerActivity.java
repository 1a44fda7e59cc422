// Stand-in for the Google Cast SDK's ExpandedControllerActivity (play-services-cast-framework),
// which is not served here: the full-screen controller of what a cast device plays; here it shows
// the title of the media the current session's device was loaded with. App code only subclasses
// it (ExpandedControlsActivity) and calls the menu method it inherits.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        MediaStatus status = session == null ? null : session.getRemoteMediaClient().getMediaStatus();
        if (status != null && status.getMediaInfo().getMetadata() != null)
            title.setText(status.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
        setContentView(title);
    }
}
