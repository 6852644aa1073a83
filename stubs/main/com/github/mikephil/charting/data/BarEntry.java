// Stand-in for MPAndroidChart 1.x's BarEntry, written from the app's calls: an Entry drawn as a bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry
{
    public BarEntry(float val, int xIndex)
    {
        super(val, xIndex);
    }
}
