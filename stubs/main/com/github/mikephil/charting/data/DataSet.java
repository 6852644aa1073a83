// Stand-in for MPAndroidChart 1.x's DataSet, the common base of LineDataSet and BarDataSet: a
// labelled list of entries with the colour they are drawn in.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public abstract class DataSet<T extends Entry>
{
    private ArrayList<T> yVals;
    private String label;
    private int color = 0xFF8CEAFF;

    public DataSet(ArrayList<T> yVals, String label)
    {
        this.yVals = yVals == null ? new ArrayList<T>() : yVals;
        this.label = label;
    }

    public ArrayList<T> getYVals()
    {
        return yVals;
    }

    public String getLabel()
    {
        return label;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public int getColor()
    {
        return color;
    }
}
