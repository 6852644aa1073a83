// Stand-in for MPAndroidChart 1.x's ChartData, the common base of LineData and BarData: the x
// labels, the data sets and the limit lines of one chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.LimitLine;

import java.util.ArrayList;

public abstract class ChartData<T extends DataSet<? extends Entry>>
{
    private ArrayList<String> xVals;
    private ArrayList<T> dataSets;
    private ArrayList<LimitLine> limitLines = new ArrayList<LimitLine>();

    public ChartData(ArrayList<String> xVals, ArrayList<T> dataSets)
    {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public ArrayList<String> getXVals()
    {
        return xVals;
    }

    public ArrayList<T> getDataSets()
    {
        return dataSets;
    }

    public void addLimitLine(LimitLine limitLine)
    {
        limitLines.add(limitLine);
    }

    public ArrayList<LimitLine> getLimitLines()
    {
        return limitLines;
    }
}
