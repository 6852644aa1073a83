/*
 * Abstract support Fragment type that CePage stores its three pages as, and through which it calls
 * these three methods.
 */
package com.telrara.module.home;

import android.support.v4.app.Fragment;

import java.util.Date;

public abstract class AbsFragment extends Fragment{

	public abstract Date getDate();

	public abstract void refreshData(int type, Object object);

	public abstract void refresh(Object object);
}
