/*
 * A TextView that swaps its typeface for one supplied by the FontManager singleton: regular when
 * built from code, or picked from the android:textStyle attribute when inflated from XML.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView
{
	public CustomTextView(Context context)
	{
		super(context);
		setTypeface(FontManager.getInstance(context).getRegular());
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		set_font_attr( attrs );
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		set_font_attr( attrs );
	}

	protected void set_font_attr(AttributeSet attrs)
    {
		// Reads the raw textStyle value; if it is absent, the superclass typeface is kept.
		String ts = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","textStyle");
		if(ts != null) {
			try {
				// Integer.decode parses the value, so 3 (BOLD_ITALIC) gives bold italic and any
				// unmatched number gives regular.
				setTypeface(
					Integer.decode(ts) == Typeface.BOLD_ITALIC ? FontManager.getInstance(getContext()).getBoldItalic():
					Integer.decode(ts) == Typeface.BOLD ? FontManager.getInstance(getContext()).getBold() :
					Integer.decode(ts) == Typeface.ITALIC ? FontManager.getInstance(getContext()).getItalic() :
					FontManager.getInstance(getContext()).getRegular());
			}
			catch(Exception ex) {
				// A value decode cannot parse throws, so regular is used.
				setTypeface(FontManager.getInstance(getContext()).getRegular());
			}
		}
    }
}
