/*
 * Shows one TV channel as a row: bindChannel stores the channel, fills the name and optional
 * number text, then loads the logo through Glide, while setActivated switches both texts between
 * selected and normal styling. onDraw paints separator lines on three edges and, while the view is
 * activated, a filled selection rectangle. The name, number and logo children are found by id, so
 * the row's layout must already be inflated before bindChannel or setActivated runs. The inner
 * AsyncTask separately decodes a bitmap from a URL off the UI thread and puts it into an
 * ImageView.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.DateTimeUtils;

import java.io.InputStream;
import java.net.URL;

public class ChannelItem extends RelativeLayout implements Refreshable {

    /**
     * Set by bindChannel and read by loadLogo, which skips loading while it is null.
     */
    public ChannelInfo3 channelInfo;
    Context context = null;

    public ChannelItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public ChannelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChannelItem(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void refresh () {
    }

    /**
     * The number view is written only when a number is requested and the formatted number is
     * non-empty; otherwise it keeps whatever text it already had.
     */
    public void bindChannel (ChannelInfo3 channel, boolean showNumber) {
        channelInfo = channel;

        TextView tv = (TextView)findViewById(R.id.name);
        tv.setText(channel.channelName);

        if (showNumber) {
            String chNum = DateTimeUtils.formatChannelNumber(channel);
            if (!chNum.isEmpty()) {
                tv = (TextView) findViewById(R.id.number);
                tv.setText(chNum);
            }
        }

        loadLogo();
    }

    private void loadLogo () {
        // With no logo string the logo view's visibility and image are left as they were; only a
        // non-empty logo makes it visible and starts a Glide load.
        if (channelInfo != null && channelInfo.channelLogo != null && !channelInfo.channelLogo.isEmpty()) {
            ImageView iv = (ImageView) findViewById(R.id.logo);
            iv.setVisibility(VISIBLE);
            Glide.with(context).load(channelInfo.channelLogo).diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv);
        }
    }

    Paint paint = null;
    Rect selectionRect = new Rect();

    @Override
    protected void onDraw (Canvas canvas) {

        super.onDraw(canvas);

        // Created on the first draw and reused, with colour and stroke reset each pass, so drawing
        // allocates no new Paint.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(false);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.guide_separator));

        float width = getContext().getResources().getDimension(R.dimen.separator_width);
        paint.setStrokeWidth(width);

        // separators along the top, right and bottom edges
        canvas.drawLine(0, 0, getWidth() - 1, 0, paint);
        // Coordinates stop at width-1 and height-1 so the lines stay inside the view's pixels; the
        // left edge gets no line.
        canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paint);
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint);

        if (isActivated()) {
            int top_bottom_offs = (int)getContext().getResources().getDimension(R.dimen.channel_contents_top_bottom_offs);
            int left_right_offs = (int)getContext().getResources().getDimension(R.dimen.channel_contents_left_right_offs);

            // Inset by the content offsets, e.g. a 200x60 view with left/right 4 and top/bottom 2
            // gives the rectangle (4, 2, 195, 57).
            selectionRect.set(left_right_offs, top_bottom_offs,
                    getWidth() - left_right_offs - 1, getHeight() - top_bottom_offs - 1);

            // The paint keeps FILL_AND_STROKE, so the selection rectangle is filled rather than
            // outlined.
            paint.setColor(ContextCompat.getColor(getContext(), R.color.channel_item_bkg_selected));
            canvas.drawRect(selectionRect, paint);
        }
    }

    @Override
    protected void onFocusChanged (boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        Typeface font;

        int color = 0;
        float size;
        if (activated) {
            font = FontManager.getInstance(getContext()).getBold();
            size = getContext().getResources().getDimension(R.dimen.channel_item_text_size_selected);
            color = ContextCompat.getColor(getContext(), R.color.channel_item_text_selected);
        } else {
            font = FontManager.getInstance(getContext()).getRegular();
            size = getContext().getResources().getDimension(R.dimen.channel_item_text_size);
            color = ContextCompat.getColor(getContext(), R.color.channel_item_text);
        }

        TextView name = (TextView)findViewById(R.id.name);
        TextView number = (TextView)findViewById(R.id.number);

        name.setTypeface(font, Typeface.NORMAL);
        name.setTextColor(color);
        // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        number.setTypeface(font, Typeface.NORMAL);
        number.setTextColor(color);
        number.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Always returns false, so this row never consumes a key.
     */
    public boolean handleKey (View v, int key, KeyEvent e) {
        return false;
    }

    /**
     * Only the first URL passed to execute is used; when opening or decoding fails the error is
     * logged and a null bitmap is returned.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {

            String url = urls[0];
            Bitmap mIcon = null;

            try {
                InputStream in = new URL(url).openStream();
                mIcon = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return mIcon;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap (result);
        }

        protected void showBitmap (Bitmap result) {
            // Runs on the UI thread after loading, so a failed load sets a null bitmap and clears
            // the image.
            imageView.setImageBitmap(result);
        }
    }
}
