/*
 * Stores a boolean in a Parcel as a one-element boolean array; readBoolean must be called at the
 * same position where writeBoolean wrote it.
 */
package com.zalravo.blackbox.util2;

import android.os.Parcel;

public class ParcelUtils {

    public static boolean readBoolean(Parcel p) {
        boolean[] temp = new boolean[1];
        p.readBooleanArray(temp);

        return temp[0];
    }

    public static void writeBoolean(Parcel p, boolean b) {
        boolean[] temp = new boolean[1];
        temp[0] = b;

        p.writeBooleanArray(temp);
    }
}
