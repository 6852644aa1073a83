// Stand-in for MPAndroidChart 1.x's LimitLine, written from the app's calls: a horizontal line at
// one y value, its width and an optional dash.
package com.github.mikephil.charting.utils;

import android.graphics.DashPathEffect;

public class LimitLine
{
    private float limit;
    private float lineWidth = 2f;
    private int lineColor = 0xFFED5B5B;
    private DashPathEffect dashPathEffect;

    public LimitLine(float limit)
    {
        this.limit = limit;
    }

    public float getLimit()
    {
        return limit;
    }

    public void setLineWidth(float width)
    {
        lineWidth = width;
    }

    public float getLineWidth()
    {
        return lineWidth;
    }

    public int getLineColor()
    {
        return lineColor;
    }

    /** Lengths in dp, as the chart draws them. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase)
    {
        dashPathEffect = new DashPathEffect(new float[] { lineLength, spaceLength }, phase);
    }

    public void disableDashedLine()
    {
        dashPathEffect = null;
    }

    public DashPathEffect getDashPathEffect()
    {
        return dashPathEffect;
    }
}
