/*
 * Draws clock labels along a horizontal strip covering the range given to setRange. setRange also
 * sets the view's minimum width from TimelineScale, so label positions and width use the same
 * scale. onDraw walks half-hour boundaries from the range start towards its end, and drawLabel
 * places each one, dropping any label that would not fit inside the view.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bravara.dvblink_common.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeLine extends View {
    /**
     * Step between labels in seconds, which is 30 minutes.
     */
    long intervalSeconds = 1800;
    Paint paint = new Paint();

    Rect textBounds = new Rect();
    Rect bounds = new Rect();
    /**
     * -1 marks that no range is set; reset restores it.
     */
    long startTime = -1;
    long endTime = -1;

    float textSize;
    int textColor;

    public TimeLine(Context context) {
        super(context);
    }

    public TimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        startTime = -1;
        endTime = -1;
        invalidate();
    }

    /**
     * Times are in seconds, since onDraw multiplies them by 1000 for Calendar.
     */
    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        int width = TimelineScale.durationToDp(getContext(), this.startTime, this.endTime);
        setMinimumWidth(width);
        invalidate();
    }

    /**
     * Only times whose local minute is 0 or 30 get text, and times of zero or less are skipped.
     * The label is centred on the x offset of time from startTime and vertically centred using the
     * font size. A label that would cross either edge is not drawn at all.
     */
    protected void drawLabel(Canvas canvas, long time) {
        if (time <= 0)
            return;

        Date date = new Date(DateTimeUtils.toLocalSeconds(time) * 1000);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        long minute = calendar.get(Calendar.MINUTE);
        String text = null;
        if (minute == 0 || minute == 30) {
            text = DateTimeUtils.formatTime(getContext(), time);
        }
        if (text != null) {
            float fontSize = paint.getTextSize();
            int posx = TimelineScale.durationToDp(getContext(), this.startTime, time);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            textBounds.set(posx - textBounds.width() / 2,
                    (int) (bounds.top + (bounds.height() - fontSize) / 2),
                    posx + textBounds.width() / 2,
                    (int) (bounds.bottom - (bounds.height() - fontSize) / 2));
            if (textBounds.left >= bounds.left && textBounds.right <= bounds.right) {
                canvas.drawText(text, textBounds.left, textBounds.bottom, paint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Colour, size and font are reloaded on every draw.
        textColor = ContextCompat.getColor(getContext(), R.color.timeline_text);
        textSize = getContext().getResources().getDimensionPixelSize(R.dimen.timeline_item_text_size);

        setBackgroundColor(0x00000000);
        paint.setAntiAlias(true);
        paint.setTypeface(FontManager.getInstance(getContext()).getRegular());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        bounds.set(0, 0, getWidth(), getHeight());

        long interval = intervalSeconds;

        long startTime = this.startTime;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime * 1000);

        // Rounds up to the next half hour: 10:17 becomes 10:30 and 10:45 becomes 11:00. At hour 23
        // the hour is set to 24, which the lenient Calendar rolls to midnight of the next day. The
        // seconds of startTime are kept, which drawLabel tolerates because it checks only the
        // minute.
        if (calendar.get(Calendar.MINUTE) < 30) {
            calendar.set(Calendar.MINUTE, 30);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY)+1);
            calendar.set(Calendar.MINUTE, 0);
        }
        long position = calendar.getTimeInMillis()/1000;

        // The start itself is labelled only when it falls on a half hour; boundaries are then
        // labelled every interval while they are before endTime.
        drawLabel(canvas, startTime);
        while (position < this.endTime) {
            drawLabel(canvas, position);
            position += interval;
        }
    }
}
