// Stand-in for the Google Cast SDK's MiniControllerFragment (play-services-cast-framework), which
// is not served here: the mini controller that the cast_mini_controller layout holds. Tapped while
// the cast device has media, it opens the expanded controller that the app's CastOptions name.
package com.google.android.gms.cast.framework.media.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class MiniControllerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastContext castContext = CastContext.getSharedInstance(v.getContext());
                CastSession session = castContext.getSessionManager().getCurrentCastSession();
                if (session == null || session.getRemoteMediaClient().getMediaStatus() == null)
                    return;
                startActivity(new Intent().setClassName(v.getContext(),
                        castContext.getCastOptions().getCastMediaOptions().getExpandedControllerActivityClassName()));
            }
        });
        return view;
    }
}
