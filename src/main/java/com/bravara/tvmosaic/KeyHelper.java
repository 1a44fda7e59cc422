package com.bravara.tvmosaic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Key meanings shared by the screens (remote, keyboard and game pad keys), the cast availability
 * check and fitting a text to the display width.
 */
public class KeyHelper {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static boolean isBackKey(int keyCode, KeyEvent event) {
        // Escape and game pad B also act as back, so keyboards and pads can leave a screen.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE
                || keyCode == KeyEvent.KEYCODE_BUTTON_B;
    }

    public static boolean isSelectKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A;
    }

    public static boolean isMenuKey(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BUTTON_Y;
    }

    public static boolean isPlayPauseKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
    }

    /**
     * Casting needs Google Play services on the device.
     */
    public static boolean isCastAvailable(Context context) {
        try {
            // This checks only that the package is installed, not its version or whether it is
            // enabled.
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shrinks the text size of textView, one pixel at a time, until the widest of strings fits the
     * display width left beside imageView (when shown); returns the size chosen, in pixels.
     */
    public static int fitText(TextView textView, String[] strings, ImageView imageView, Display display) {
        Point size = new Point();
        display.getSize(size);
        int width = size.x - textView.getPaddingLeft() - textView.getPaddingRight();
        // getWidth is 0 until the image has been laid out, so nothing is taken off before then.
        if (imageView != null && imageView.getVisibility() == View.VISIBLE)
            width -= imageView.getWidth();

        int textSize = (int) textView.getTextSize();
        // Starts at the current size and never goes below 1. If even size 2 is too wide, 1 is used
        // unmeasured. Example: size 30, and the widest string fits at 28, gives 28.
        for (; textSize > 1; textSize--) {
            textView.getPaint().setTextSize(textSize);
            // An empty strings array fits at once, so the current size is kept.
            float widest = 0;
            for (String s : strings)
                widest = Math.max(widest, textView.getPaint().measureText(s));
            if (widest <= width)
                break;
        }
        // The paint was changed only for measuring. Pixel units are passed because the size was
        // measured in pixels, not sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return textSize;
    }
}
