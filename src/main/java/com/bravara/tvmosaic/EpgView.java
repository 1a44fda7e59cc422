/*
 * Linear layout that draws a vertical line at nowLineX across its full height, on top of its
 * children. set_now_coord moves the line and schedules a redraw, and an x of -1 hides it.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EpgView extends LinearLayout {
    /**
     * Starts at 100 until set_now_coord is called; -1 suppresses the line.
     */
    protected int nowLineX = 100;

    Rect clipRect = new Rect();

    Paint paint;
    int  lineColor;
    Context context;

    public EpgView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public EpgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public EpgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    void initPaint(){
        paint = new Paint();
        lineColor = ContextCompat.getColor(getContext(), R.color.guide_bar_now_line);
        paint.setColor(lineColor);
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_now_width));
    }

    @Override
    public void draw(Canvas canvas) {
        // The line is drawn after super.draw so it sits above the children.
        super.draw(canvas);
        if(nowLineX != -1){
            paint.setColor(lineColor);
            // The width here comes from time_line_width and replaces the timeline_now_width set in
            // initPaint.
            paint.setStrokeWidth(context.getResources().getDimension(R.dimen.time_line_width));
            canvas.drawLine(nowLineX, 0, nowLineX, getHeight(), paint);
        }
    }

    public void set_now_coord(int x)
    {
        nowLineX = x;
        // postInvalidate lets callers on non-UI threads request the redraw.
        postInvalidate();
    }
}
