/*
 * Rebuilds an n from a safe-parcel. b.a yields the end position, and the loop reads one field
 * header at a time and stores the value by field id, handing any other id to b.b. Afterwards b.F
 * is called with that end position. Fields that never appear keep their defaults of null, 0, false
 * or 0.0.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.b;

public final class z implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        double d = 0.0d;
        int a = b.a(parcel);
        long[] longArray = null;
        String str = null;
        MediaInfo mediaInfo = null;
        int i = 0;
        boolean flag = false;
        double d2 = 0.0d;
        double d3 = 0.0d;
        while (parcel.dataPosition() < a) {
            int readInt = parcel.readInt();
            // The low 16 bits hold the field id, while the full header still goes to each reader.
            switch (65535 & readInt) {
                case 2:
                    mediaInfo = b.a(parcel, readInt, MediaInfo.CREATOR);
                    break;
                case 3:
                    i = b.g(parcel, readInt);
                    break;
                case 4:
                    flag = b.c(parcel, readInt);
                    break;
                case 5:
                    d2 = b.n(parcel, readInt);
                    break;
                case 6:
                    d3 = b.n(parcel, readInt);
                    break;
                case 7:
                    d = b.n(parcel, readInt);
                    break;
                case 8:
                    longArray = b.x(parcel, readInt);
                    break;
                case 9:
                    str = b.q(parcel, readInt);
                    break;
                default:
                    b.b(parcel, readInt);
                    break;
            }
        }
        b.F(parcel, a);
        // The value d, read from field 7, is passed after d2 and d3 from fields 5 and 6, which
        // follows field order rather than declaration order.
        return new n(mediaInfo, i, flag, d2, d3, d, longArray, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new n[i];
    }
}
