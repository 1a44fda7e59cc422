package com.bravara.tvmosaic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL on its own thread, then shows it in the view on the UI thread and
 * asks the owner to refresh. When loading fails, the view is left as it is (every caller passes a
 * null fallback bitmap).
 */
public class ImageLoader extends Thread {

    private static final String TAG = "ImageLoader";

    private final Activity activity;
    private final Refreshable owner;
    private final String url;
    private final ImageView view;

    public ImageLoader(Activity activity, Refreshable owner, String url, ImageView view, Bitmap fallback) {
        this.activity = activity;
        this.owner = owner;
        this.url = url;
        this.view = view;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try (InputStream stream = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (Exception ex) {
            Log.w(TAG, "Cannot load " + url, ex);
        }
        final Bitmap image = bitmap;
        // A failed download, or data BitmapFactory cannot decode, leaves the bitmap null; the view
        // then keeps whatever it already showed.
        if (image == null)
            return;
        // Views may only be touched on the UI thread; the network read stays on this thread so the
        // UI never waits on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setImageBitmap(image);
                view.setVisibility(View.VISIBLE);
                owner.refresh();
            }
        });
    }
}
