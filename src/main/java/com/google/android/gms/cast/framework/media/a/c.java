/*
 * Seek bar listener that relays drags to the binder's tracked position views in d: it calls
 * a(false) on each view when touch starts, a(true) when it stops, and passes each progress value
 * in between.
 */
package com.google.android.gms.cast.framework.media.a;

import android.widget.SeekBar;

import com.google.android.gms.f.fk;

final class c implements SeekBar.OnSeekBarChangeListener {
    private b a;

    c(b binder) {
        this.a = binder;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only user-made changes are forwarded; programmatic progress updates are ignored.
        if (z) {
            for (fk positionView : this.a.d) {
                positionView.a(i);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        for (fk positionView : this.a.d) {
            positionView.a(false);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        for (fk positionView : this.a.d) {
            positionView.a(true);
        }
    }
}
