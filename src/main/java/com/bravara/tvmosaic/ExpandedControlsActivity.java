/*
 * Cast expanded-controller screen that keeps the base menu setup and always returns true, so the
 * menu is shown.
 */
package com.bravara.tvmosaic;

import android.view.Menu;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }
}
