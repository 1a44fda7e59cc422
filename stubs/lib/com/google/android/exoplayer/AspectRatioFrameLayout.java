// Stand-in for ExoPlayer 1.x's AspectRatioFrameLayout (com.google.android.exoplayer), which is not
// served here: a FrameLayout that shrinks one side so its content keeps the video's aspect ratio.
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    // width / height; 0 until the video's size is known.
    private float videoAspectRatio = 0;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float widthHeightRatio) {
        if (videoAspectRatio != widthHeightRatio) {
            videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoAspectRatio <= 0 || width == 0 || height == 0)
            return;
        // This resizes on any mismatch; ExoPlayer leaves a mismatch of up to 1% alone.
        if (videoAspectRatio > (float) width / height)
            height = (int) (width / videoAspectRatio);
        else
            width = (int) (height * videoAspectRatio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
