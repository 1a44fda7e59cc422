/*
 * Fills a status strip of four info fields in the given view and toggles its load indicator.
 * setInfoField shows a field only when both header and value are non-empty, setting both texts and
 * an optional icon from iconIds. Otherwise it hides the field with INVISIBLE, which keeps the
 * field's layout space.
 */
package com.bravara.tvmosaic;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FieldsPanel {
    public static final int INDEX_NONE = -1;
    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;

    /**
     * Indexed by the index argument of setInfoField, so only 0 to 3 are valid; other values throw
     * ArrayIndexOutOfBoundsException.
     */
    int[] fieldIds = {
            R.id.field_1,
            R.id.field_2,
            R.id.field_3,
            R.id.field_4
    };
    /**
     * Indexed by iconIndex; INDEX_NONE hides the icon instead of looking one up here.
     */
    int[] iconIds = {
            R.drawable.tvm_icon_status_favorites,
            R.drawable.tvm_icon_status_profile,
            R.drawable.tvm_icon_status_sort,
            R.drawable.tvm_icon_status_sort,
    };

    View view;

    public FieldsPanel(View view) {
        this.view = view;
    }

    public void showLoading() {
        ProgressBar indicator = (ProgressBar) view.findViewById(R.id.load_indicator);
        indicator.setVisibility(View.VISIBLE);
    }

    public void setInfoField(int index, String header, String value, int iconIndex) {
        if (header != null && !header.isEmpty() && value != null && !value.isEmpty()) {
            RelativeLayout field = (RelativeLayout) view.findViewById(fieldIds[index]);
            TextView headerView = (TextView) field.findViewById(R.id.field_text_value);
            headerView.setText(value);
            headerView = (TextView) field.findViewById(R.id.field_text_header);
            headerView.setText(header);
            ImageView icon = (ImageView) field.findViewById(R.id.field_icon);
            if (iconIndex == INDEX_NONE) {
                icon.setVisibility(View.GONE);
            }
            else {
                icon.setImageResource(iconIds[iconIndex]);
                icon.setVisibility(View.VISIBLE);
            }
            field.setVisibility(View.VISIBLE);
            field.requestLayout();
        }
        else {
            // For example, setInfoField(1, "Sort", "", INDEX_NONE) lands here and hides the second
            // field, because the value is empty.
            view.findViewById(fieldIds[index]).setVisibility(View.INVISIBLE);
        }
        view.requestLayout();
    }

    public void hideLoading() {
        ProgressBar indicator = (ProgressBar) view.findViewById(R.id.load_indicator);
        indicator.setVisibility(View.INVISIBLE);
    }
}
