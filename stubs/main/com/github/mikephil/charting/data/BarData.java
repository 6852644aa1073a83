// Stand-in for MPAndroidChart 1.x's BarData: the data of a bar chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData extends ChartData<BarDataSet>
{
    public BarData(ArrayList<String> xVals, ArrayList<BarDataSet> dataSets)
    {
        super(xVals, dataSets);
    }
}
