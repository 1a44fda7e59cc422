/*
 * Supplies one shared set of sans-serif typefaces in regular, bold, italic and bold italic. They
 * are created once, together with the single instance, and the getters return the same objects on
 * every call.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the app's text: the system sans-serif family in its four styles.
 */
public class FontManager {

    private static FontManager instance = null;

    private final Typeface regular = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    private final Typeface bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private final Typeface italic = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
    private final Typeface boldItalic = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);

    /**
     * Synchronized, so concurrent first calls create only one instance; every later call returns
     * that same one.
     */
    public static synchronized FontManager getInstance(Context context) {
        if (instance == null)
            instance = new FontManager();
        return instance;
    }

    public Typeface getRegular() {
        return regular;
    }

    public Typeface getBold() {
        return bold;
    }

    public Typeface getItalic() {
        return italic;
    }

    public Typeface getBoldItalic() {
        return boldItalic;
    }
}
