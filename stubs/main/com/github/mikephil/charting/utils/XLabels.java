// Stand-in for MPAndroidChart 1.x's XLabels, written from the app's calls: where a chart puts its
// x labels, and whether a label sits in the middle of its slot.
package com.github.mikephil.charting.utils;

public class XLabels
{
    public enum XLabelPosition
    {
        TOP, BOTTOM
    }

    private XLabelPosition position = XLabelPosition.TOP;
    private boolean centerXLabelText;

    public void setPosition(XLabelPosition position)
    {
        this.position = position;
    }

    public XLabelPosition getPosition()
    {
        return position;
    }

    public void setCenterXLabelText(boolean enabled)
    {
        centerXLabelText = enabled;
    }

    public boolean isCenterXLabelTextEnabled()
    {
        return centerXLabelText;
    }
}
