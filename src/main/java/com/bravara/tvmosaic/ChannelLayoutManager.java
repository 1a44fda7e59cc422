package com.bravara.tvmosaic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * Horizontal list layout that scrolls the selected card to a fixed offset from the list's start,
 * so the selection stays in one place while the strip moves under it.
 */
public class ChannelLayoutManager extends LinearLayoutManager {

    private int offset = 0;

    public ChannelLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    /**
     * The offset is in pixels from the list's start; it applies to both jumps and smooth scrolls.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void scrollToPosition(int position) {
        // Jumps honour the offset too, so an instant scroll lands where a smooth one would.
        scrollToPositionWithOffset(position, offset);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Ignores snapPreference and always aligns the view's start to boxStart + offset.
                // Example: box start 0, offset 120, view start 400 gives -280.
                return boxStart + offset - viewStart;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
