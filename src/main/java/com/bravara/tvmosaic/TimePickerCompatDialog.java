package com.bravara.tvmosaic;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker dialog the schedule screens open on tablet layouts; the chosen time goes to the
 * listener when the dialog is confirmed.
 */
public class TimePickerCompatDialog extends TimePickerDialog {
    /**
     * Everything passes straight through; hourOfDay runs 0–23, and is24HourView picks the clock
     * format shown.
     */
    public TimePickerCompatDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
