/*
 * LineDataSet with an enabled flag, which MyViewPager.refresh(boolean[]) sets from the caller's
 * check array before redrawing.
 */
package com.telrara.view;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class SmartLineDataSet extends LineDataSet
{
    /**
     * New data sets start enabled.
     */
    private boolean isEnabled = true;

    public SmartLineDataSet(ArrayList<Entry> yVals, String label)
    {
        super(yVals, label);
    }

    public boolean isEnabled()
    {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled)
    {
        this.isEnabled = isEnabled;
    }

}
