/*
 * Draws grouped bars on the frame that SmartBarLineChartBase lays out. It gives each x label an
 * equal slot instead of a point on an edge-to-edge scale, and draws a full-height shadow, optional
 * depth and the bar for each entry. yPos and isHidden come from the base, so bars appear left to
 * right under animateX.
 */
package com.telrara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Bar chart: one slot per x label, the bars of the data sets side by side in it, each over a shadow
 * the height of the chart in the set's shadow colour.
 */
public class SmartBarChart extends SmartBarLineChartBase<BarDataSet, BarData>
{
    private boolean m3DEnabled = true;

    public SmartBarChart(Context context)
    {
        super(context);
    }

    public SmartBarChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** When on, each bar gets a darker side and top that give it depth. */
    public void set3DEnabled(boolean enabled)
    {
        m3DEnabled = enabled;
    }

    private float getSlot()
    {
        // Example: a 300 px content width with 5 x labels gives 60 px slots; max(1, …) avoids
        // dividing by zero when there are no labels.
        return mContent.width() / Math.max(1, getXCount());
    }

    @Override
    protected float xPos(int index)
    {
        // The centre of slot index, so in the example xPos(2) is left + 150; the base draws values
        // and the highlight there.
        return mContent.left + (index + 0.5f) * getSlot();
    }

    @Override
    protected float xLabelPos(int index)
    {
        return getXLabels().isCenterXLabelTextEnabled() ? xPos(index) : xPos(index) - getSlot() / 2;
    }

    @Override
    protected void drawData(Canvas canvas)
    {
        List<BarDataSet> sets = getVisibleDataSets();
        float slot = getSlot();
        float depth = Utils.convertDpToPixel(3);
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setPathEffect(null);
        for (int s = 0; s < sets.size(); s++)
        {
            BarDataSet set = sets.get(s);
            // Example: a 60 px slot with 20 percent space leaves 12 px, half of it before the
            // group; two sets then get 24 px bars, so set 1 at index 2 starts at left + 120 + 6 +
            // 24.
            float space = slot * set.getBarSpacePercent() / 100f;
            float width = (slot - space) / sets.size();
            for (BarEntry e : set.getYVals())
            {
                if (isHidden(e))
                {
                    // Stops at the first entry animateX has not reached, so later entries of this
                    // set are not drawn this frame.
                    break;
                }
                float left = mContent.left + e.getXIndex() * slot + space / 2 + s * width;
                float top = yPos(e.getVal());
                mRenderPaint.setColor(set.getBarShadowColor());
                canvas.drawRect(left, mContent.top, left + width, mContent.bottom, mRenderPaint);
                if (m3DEnabled)
                {
                    // each colour channel halved
                    mRenderPaint.setColor(0xFF000000 | ((set.getColor() >> 1) & 0x7F7F7F));
                    // The mask drops the bit each shift carries into the next channel, so
                    // 0xFF5AC85A becomes 0xFF2D642D. Drawn 3 dp up and right, only its top and
                    // right strips show past the bar drawn next.
                    canvas.drawRect(left + depth, top - depth, left + width + depth, mContent.bottom - depth, mRenderPaint);
                }
                mRenderPaint.setColor(set.getColor());
                canvas.drawRect(left, top, left + width, mContent.bottom, mRenderPaint);
            }
        }
    }
}
