/*
 * A horizontal scroll view that forwards each scroll change, after the base class handles it, to
 * at most one DataReceiver as (view, new x, new y, old x, old y). Setting a listener replaces the
 * previous one, and null stops forwarding.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableScrollView extends HorizontalScrollView {
    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private DataReceiver scrollListener = null;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onDataReceived(this, l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(DataReceiver scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }
}
