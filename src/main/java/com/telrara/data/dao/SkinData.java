/*
 * Holds nose, face, forehead and body int arrays, all initially null, and implements Parcelable;
 * writeToParcel writes no fields.
 */
package com.telrara.data.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 皮肤数据
 *
 */
public class SkinData implements Parcelable {
	/** 鼻子 */
	private int[] nose = null;
	/** 脸 */
	private int[] face = null;
	/** 额头 */
	private int[] forehead = null;
	/** 身体*/
	private int[] body = null;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dst, int flags) {
		
	}

}
