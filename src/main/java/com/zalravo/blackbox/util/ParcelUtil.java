package com.zalravo.blackbox.util;

import android.os.Parcel;

public class ParcelUtil {

	/** Parcel에서 boolean값 뽑기
	 * @param parcel
	 * @return
	 */
	public static boolean getBoolean(Parcel parcel){
		// The read array must have the length that was written, so this only pairs with
		// putBoolean, in the same order.
		boolean[] bList = new boolean[1];
		parcel.readBooleanArray(bList);
		return bList[0];
	}

	/** Parcel에 boolean값 전달
	 * @param parcel
	 * @param b
	 */
	public static void putBoolean(Parcel parcel, boolean b){
		boolean[] b1 = {b};
		parcel.writeBooleanArray(b1);
	}
}
