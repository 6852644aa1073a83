/*
 * Parcelable holder of five int arrays, all starting null; writeToParcel writes nothing and
 * describeContents returns 0.
 */
package com.telrara.data.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class CeData implements Parcelable {

	private int[] temp = null;
	private int[] hum = null;
	private int[] uvi = null;
	private int[] fhp = null;
	private int[] emr = null;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
