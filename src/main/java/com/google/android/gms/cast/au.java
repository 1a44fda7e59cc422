/*
 * Rebuilds a b object from a Parcel by reading tagged fields up to the end position that
 * safeparcel.b.a returns. The collected values are then passed to b's constructor, and newArray
 * supplies typed b arrays of the requested size.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

public final class au implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields missing from the parcel keep these defaults: 0 for both longs, null for the text
        // and the string array, and false for the flag.
        long secondLong = 0;
        String text = null;
        int end = com.google.android.gms.common.internal.safeparcel.b.a(parcel);
        long firstLong = 0;
        boolean flag = false;
        String[] strings = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Each field starts with an int header whose low 16 bits select the field. Ids 2 to 6
            // are read, and any other id is passed to safeparcel.b.b instead of being decoded.
            switch (0xffff & header) {
                case 2:
                    firstLong = com.google.android.gms.common.internal.safeparcel.b.i(parcel, header);
                    break;
                case 3:
                    text = com.google.android.gms.common.internal.safeparcel.b.q(parcel, header);
                    break;
                case 4:
                    secondLong = com.google.android.gms.common.internal.safeparcel.b.i(parcel, header);
                    break;
                case 5:
                    flag = com.google.android.gms.common.internal.safeparcel.b.c(parcel, header);
                    break;
                case 6:
                    strings = com.google.android.gms.common.internal.safeparcel.b.A(parcel, header);
                    break;
                default:
                    com.google.android.gms.common.internal.safeparcel.b.b(parcel, header);
                    break;
            }
        }
        // After the loop, safeparcel.b.F receives the same end position before the object is
        // built.
        com.google.android.gms.common.internal.safeparcel.b.F(parcel, end);
        // The constructor takes the values in field-id order 2, 3, 4, 5, 6, matching the switch
        // cases.
        return new b(firstLong, text, secondLong, flag, strings);
    }

    @Override
    public final Object[] newArray(int size) {
        return new b[size];
    }
}
