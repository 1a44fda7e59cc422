// Stand-in for the support library's MediaRouteButton (mediarouter-v7), which is not served here:
// the cast button the layouts hold. Its routes come from CastButtonFactory, and no cast device is
// ever found here, so it is a plain view that the app shows or hides.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
