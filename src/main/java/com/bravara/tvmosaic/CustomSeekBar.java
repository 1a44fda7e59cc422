package com.bravara.tvmosaic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * SeekBar that reports the key first pressed as either a short or a long press to the listeners
 * that are set.
 */
public class CustomSeekBar extends SeekBar {
    private View.OnKeyListener longPressListener;
    private View.OnKeyListener shortPressListener;
    private boolean tracking = false;
    private int pressedKey;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public CustomSeekBar(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false here skips the SeekBar's own key stepping and leaves the key to the
        // activity, which tracks Up for its own long press.
        if( event.getAction() == KeyEvent.ACTION_DOWN ) {
            event.startTracking();
            // Only the first down event records the key. Repeats keep the same one.
            if ( event.getRepeatCount() == 0 ) {
                tracking = true;
                pressedKey = keyCode;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == pressedKey) {
            // Once a long press fires, the key-up that follows does not also report a short press.
            tracking = false;
            if( longPressListener != null )
                longPressListener.onKey(this, keyCode, event);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key is consumed whether or not a short press is reported. The key-up that follows a
        // long press arrives canceled and reports no short press.
        if( keyCode == pressedKey ) {
            if (tracking && !event.isCanceled()) {
                if( shortPressListener != null )
                    shortPressListener.onKey(this, keyCode, event);
            }
            tracking = false;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setOnLongPress( View.OnKeyListener longPressListener ) {
        this.longPressListener = longPressListener;
    }

    public void setOnShortPress( View.OnKeyListener shortPressListener ) {
        this.shortPressListener = shortPressListener;
    }
}
