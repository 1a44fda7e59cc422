/*
 * A row layout that, while selected, paints a filled highlight rectangle as its own background
 * behind its children. The rectangle is inset at top and bottom by a dimension resource.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ActionPaneRow extends RelativeLayout {

    /**
     * Created on the first draw and reused by later draws.
     */
    Paint highlightPaint = null;

    public ActionPaneRow(Context context) {
        super(context);
    }

    public ActionPaneRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionPaneRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (highlightPaint==null) {
            highlightPaint = new Paint();
        }

        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        if(isSelected()){
            int inset = (int) getContext().getResources().getDimension(R.dimen.channel_contents_top_bottom_offs);
            // Full width, minus the inset at top and bottom, with the right and bottom edges one
            // pixel in. For example, a 200x60 row with inset 5 gets (0,5)-(199,54).
            Rect rect = new Rect(0, inset, getWidth() - 0 - 1, getHeight() - inset - 1);
            highlightPaint.setColor(ContextCompat.getColor(getContext(), R.color.settings_bkg_selected));
            canvas.drawRect(rect, highlightPaint);
        }
    }
}
