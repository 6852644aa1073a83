/*
 * Draws line charts on top of SmartBarLineChartBase: drawData walks the sets that
 * getVisibleDataSets returns, after it has dropped each SmartLineDataSet that is not enabled, and
 * for each set draws an optional fill, the stroked line, a circle per point and the pointer rings
 * from drawPointer. setEndPointer and setLimitPointer only store arrays in fields. Those fields
 * are read during drawing, so a change shows on the next drawData. All drawing shares the base's
 * mRenderPaint, so each step sets the style, color and path effect it needs instead of relying on
 * the step before.
 */
package com.telrara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * Line chart: each data set as a line through its points, filled below when asked, with a circle
 * on every point. The last point of a line gets the end pointer, a point above a limit line the
 * limit pointer. A SmartLineDataSet that is not enabled is left out.
 */
public class SmartLineChart extends SmartBarLineChartBase<LineDataSet, LineData>
{
    /**
     * Each colors array pairs index by index with its radii array. Null, the state before a setter
     * is called, means that pointer is not drawn.
     */
    private int[] mEndColors, mLimitColors;

    private float[] mEndRadii, mLimitRadii;

    public SmartLineChart(Context context)
    {
        super(context);
    }

    public SmartLineChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Concentric circles on the last point of each line: colors[i] with radius radii[i] in dp. */
    public void setEndPointer(int[] colors, float[] radii)
    {
        mEndColors = colors;
        mEndRadii = radii;
    }

    /** Concentric circles, as setEndPointer, on every point above a limit line of the data. */
    public void setLimitPointer(int[] colors, float[] radii)
    {
        mLimitColors = colors;
        mLimitRadii = radii;
    }

    @Override
    public List<LineDataSet> getVisibleDataSets()
    {
        List<LineDataSet> sets = super.getVisibleDataSets();
        // Iterator.remove drops a disabled set during the walk, where calling sets.remove inside a
        // for-each loop would throw ConcurrentModificationException. The list that super returned
        // is changed in place.
        for (Iterator<LineDataSet> it = sets.iterator(); it.hasNext();)
        {
            LineDataSet set = it.next();
            // A set that is a plain LineDataSet always stays. Only a SmartLineDataSet can be
            // switched off.
            if (set instanceof SmartLineDataSet && !((SmartLineDataSet) set).isEnabled())
            {
                it.remove();
            }
        }
        return sets;
    }

    @Override
    protected void drawData(Canvas canvas)
    {
        for (LineDataSet set : getVisibleDataSets())
        {
            Path line = new Path();
            Entry first = null, last = null;
            // Entries are joined in list order. The first entry for which isHidden holds ends the
            // walk, so it and every later entry are left out, not skipped over. For example,
            // entries A, B, hidden C and D give the path A to B.
            for (Entry e : set.getYVals())
            {
                if (isHidden(e))
                {
                    break;
                }
                if (first == null)
                {
                    first = e;
                    line.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
                }
                else
                {
                    line.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
                }
                last = e;
            }
            // This covers an empty list or a hidden first entry. Nothing is drawn for the set, not
            // even its pointers.
            if (last == null)
            {
                continue;
            }
            mRenderPaint.setPathEffect(null);
            if (set.isDrawFilledEnabled())
            {
                // The fill works on a copy so the stroked line keeps no closing edges. The copy
                // drops to the content bottom under the last point, runs back under the first
                // point and closes, which covers the area below the line.
                Path fill = new Path(line);
                fill.lineTo(xPos(last.getXIndex()), mContent.bottom);
                fill.lineTo(xPos(first.getXIndex()), mContent.bottom);
                fill.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mRenderPaint);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            // Line width and circle size are in dp and are converted to pixels on every draw.
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            mRenderPaint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(line, mRenderPaint);
            // Circles and pointers are drawn solid, with no dash and in FILL style.
            mRenderPaint.setPathEffect(null);
            mRenderPaint.setStyle(Paint.Style.FILL);
            // This loop uses the same stopping rule as the path loop, so circles appear only on
            // the drawn part of the line.
            for (Entry e : set.getYVals())
            {
                if (isHidden(e))
                {
                    break;
                }
                float x = xPos(e.getXIndex()), y = yPos(e.getVal());
                mRenderPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, Utils.convertDpToPixel(set.getCircleSize()), mRenderPaint);
                // The limit pointer paints over this point's circle. The end pointer comes after
                // the loop, so on the last point it lies above both.
                if (isOverLimit(e.getVal()))
                {
                    drawPointer(canvas, x, y, mLimitColors, mLimitRadii);
                }
            }
            drawPointer(canvas, xPos(last.getXIndex()), yPos(last.getVal()), mEndColors, mEndRadii);
        }
    }

    /**
     * Draws one circle per index, up to the shorter of the two arrays, in order, so a later circle
     * covers an earlier one. A larger radius at a later index hides the rings before it. For
     * example, 3 colors with radii {8, 4} draw two circles, 8 dp and then 4 dp. The paint keeps
     * its current style, which is FILL at both call sites.
     */
    private void drawPointer(Canvas canvas, float x, float y, int[] colors, float[] radii)
    {
        if (colors == null || radii == null)
        {
            return;
        }
        for (int i = 0; i < colors.length && i < radii.length; i++)
        {
            mRenderPaint.setColor(colors[i]);
            canvas.drawCircle(x, y, Utils.convertDpToPixel(radii[i]), mRenderPaint);
        }
    }
}
