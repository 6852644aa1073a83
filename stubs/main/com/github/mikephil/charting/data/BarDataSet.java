// Stand-in for MPAndroidChart 1.x's BarDataSet, written from the app's calls: the entries of one
// bar series, the share of each slot left free between bars and the colour of the slot behind a bar.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarDataSet extends DataSet<BarEntry>
{
    private float barSpacePercent = 15f;
    private int barShadowColor = 0x00000000;

    public BarDataSet(ArrayList<BarEntry> yVals, String label)
    {
        super(yVals, label);
    }

    public void setBarSpacePercent(float percent)
    {
        barSpacePercent = percent;
    }

    public float getBarSpacePercent()
    {
        return barSpacePercent;
    }

    public void setBarShadowColor(int color)
    {
        barShadowColor = color;
    }

    public int getBarShadowColor()
    {
        return barShadowColor;
    }
}
