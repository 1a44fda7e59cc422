/*
 * Indents the first lines of a paragraph by a fixed pixel margin: lines counted as first,
 * lineCount of them, get margin, later lines get 0, and nothing is drawn inside the margin.
 */
package com.bravara.tvmosaic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class IndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {

    private int margin;
    private int lineCount;

    IndentSpan(int lineCount, int margin) {
        this.margin = margin;
        this.lineCount = lineCount;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

    }

    @Override
    public int getLeadingMargin(boolean first) {
        return first?margin:0;
    }

    @Override
    public int getLeadingMarginLineCount() {
        return lineCount;
    }
}
