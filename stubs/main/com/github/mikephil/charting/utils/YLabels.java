// Stand-in for MPAndroidChart 1.x's YLabels, written from the app's calls: on which side a chart
// puts its y labels, and how many it makes when no fixed axis is given.
package com.github.mikephil.charting.utils;

public class YLabels
{
    public enum YLabelPosition
    {
        LEFT, RIGHT
    }

    private YLabelPosition position = YLabelPosition.LEFT;
    private int labelCount = 6;

    public void setPosition(YLabelPosition position)
    {
        this.position = position;
    }

    public YLabelPosition getPosition()
    {
        return position;
    }

    public void setLabelCount(int count)
    {
        labelCount = count;
    }

    public int getLabelCount()
    {
        return labelCount;
    }
}
