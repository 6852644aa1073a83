// Stand-in for MPAndroidChart 1.x's Entry, written from the app's calls: one value at one x index,
// with an optional object attached.
package com.github.mikephil.charting.data;

public class Entry
{
    private float val;
    private int xIndex;
    private Object data;

    public Entry(float val, int xIndex)
    {
        this(val, xIndex, null);
    }

    public Entry(float val, int xIndex, Object data)
    {
        this.val = val;
        this.xIndex = xIndex;
        this.data = data;
    }

    public float getVal()
    {
        return val;
    }

    public int getXIndex()
    {
        return xIndex;
    }

    public Object getData()
    {
        return data;
    }
}
