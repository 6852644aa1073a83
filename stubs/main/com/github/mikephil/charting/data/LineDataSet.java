// Stand-in for MPAndroidChart 1.x's LineDataSet, written from the app's calls: the entries of one
// line and how it is drawn (line width and dash, circles at the points, the fill below the line).
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import java.util.ArrayList;

public class LineDataSet extends DataSet<Entry>
{
    private float lineWidth = 1f;
    private float circleSize = 4f;
    private int circleColor = 0xFF8CEAFF;
    private int fillColor = 0xFF8CEAFF;
    private int fillAlpha = 85;
    private boolean drawFilled;
    private DashPathEffect dashPathEffect;

    public LineDataSet(ArrayList<Entry> yVals, String label)
    {
        super(yVals, label);
    }

    /** Lengths in dp, as the chart draws them. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase)
    {
        dashPathEffect = new DashPathEffect(new float[] { lineLength, spaceLength }, phase);
    }

    public DashPathEffect getDashPathEffect()
    {
        return dashPathEffect;
    }

    public void setLineWidth(float lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth()
    {
        return lineWidth;
    }

    public void setCircleSize(float circleSize)
    {
        this.circleSize = circleSize;
    }

    public float getCircleSize()
    {
        return circleSize;
    }

    public void setCircleColor(int circleColor)
    {
        this.circleColor = circleColor;
    }

    public int getCircleColor()
    {
        return circleColor;
    }

    public void setFillColor(int fillColor)
    {
        this.fillColor = fillColor;
    }

    public int getFillColor()
    {
        return fillColor;
    }

    public void setFillAlpha(int fillAlpha)
    {
        this.fillAlpha = fillAlpha;
    }

    public int getFillAlpha()
    {
        return fillAlpha;
    }

    public void setDrawFilled(boolean drawFilled)
    {
        this.drawFilled = drawFilled;
    }

    public boolean isDrawFilledEnabled()
    {
        return drawFilled;
    }
}
