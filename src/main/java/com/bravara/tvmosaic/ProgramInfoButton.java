/*
 * A focusable container that fills itself with a selected colour while it has focus and, when
 * disabled, shows its child with id inactive_overlay. That child must exist in the layout, because
 * setEnabled looks it up by id.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ProgramInfoButton extends RelativeLayout {
    public ProgramInfoButton(Context context) {
        super(context);
    }

    public ProgramInfoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramInfoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Colour 0 is fully transparent, which removes the highlight when focus is lost.
        setBackgroundColor(gainFocus? ContextCompat.getColor(getContext(), R.color.program_details_button_bkg_selected): 0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled == true) {
            // GONE also removes the overlay from layout while the button is enabled.
            findViewById(R.id.inactive_overlay).setVisibility(GONE);
        } else {
            findViewById(R.id.inactive_overlay).setVisibility(VISIBLE);
        }
    }
}
