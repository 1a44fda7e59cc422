// Stand-in for the Google Cast SDK's ExpandedControllerActivity (play-services-cast-framework),
// which is not served here: the full-screen controller of what a cast device plays. App code only
// subclasses it (ExpandedControlsActivity) and calls the menu method it inherits.
package com.google.android.gms.cast.framework.media.widget;

import android.support.v7.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {
}
