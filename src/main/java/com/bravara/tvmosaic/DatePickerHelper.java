package com.bravara.tvmosaic;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker dialog of the manual schedule screen; month is zero-based, as in Calendar, and
 * the chosen date goes to the listener when the dialog is confirmed.
 */
public class DatePickerHelper extends DatePickerDialog {
    /**
     * month runs 0 to 11, so a Calendar.MONTH value is passed as read.
     */
    public DatePickerHelper(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
