/*
 * Draws a bar or line chart by hand on a Canvas from MPAndroidChart data, reusing the library's
 * data, label and limit-line types but none of its renderers. onDraw first works out the y range
 * and label texts, then sizes mContent from them, and every later step maps values through xPos
 * and yPos into that rectangle. Subclasses supply drawData and, for bars, their own x mapping.
 * Setters only store values that the next draw reads, while animateX and taps change mPhaseX and
 * mHighlight and redraw.
 */
package com.telrara.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Common base of SmartLineChart and SmartBarChart. It draws on a Canvas the frame of a chart: the
 * y axis from setYLabelBase {min, max, step} with the unit, the x labels of the data, the grid, the
 * limit lines, the border, the values, the description and the legend; the subclass draws the
 * series between them.
 */
public abstract class SmartBarLineChartBase<S extends DataSet<? extends Entry>, T extends ChartData<S>> extends View
{
    public enum BorderPosition
    {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /** Codes for getPaint. */
    public static final int PAINT_GRID = 3;
    public static final int PAINT_GRID_BACKGROUND = 4;
    public static final int PAINT_YLABEL = 5;
    public static final int PAINT_XLABEL = 6;

    /**
     * Null until setData; onDraw, onTouchEvent and getVisibleDataSets check it, but getXCount and
     * isOverLimit assume it is set.
     */
    protected T mData;

    /** The area the series are drawn in, worked out on every draw. */
    protected final RectF mContent = new RectF();

    /**
     * Shared fill paint: subclasses draw series with it and drawTexts reuses it for the legend
     * squares, so each user sets its own style and colour first.
     */
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 0..1: the share of the x axis drawn so far by animateX. */
    protected float mPhaseX = 1f;

    /**
     * The y range and step from the last computeYAxis; yPos reads them, so they are valid only
     * after getYLabelTexts has run, which onDraw does first.
     */
    private float mYMin, mYMax, mYStep;

    /**
     * Used only when it holds at least three values, with max above min and a positive step;
     * otherwise computeYAxis falls back to the data.
     */
    private float[] mYLabelBase;

    /**
     * Left, top, right and bottom in dp; null means 8 dp on every side.
     */
    private float[] mOffsets;

    private String mUnit = "";

    private String mDescription = "";

    private String mNoDataText;

    private boolean mDrawYValues = true, mDrawBorder = true, mDrawLegend = true;

    private boolean mDrawVerticalGrid = true, mDrawHorizontalGrid = true, mDrawGridBackground = true;

    private boolean mLimitLineEnabled = true, mStartAtZero = true;

    private boolean mTouchEnabled = true, mHighlightEnabled = true;

    /**
     * The highlighted x index, or -1 for none; setData and setHighlightEnabled clear it.
     */
    private int mHighlight = -1;

    /**
     * Values are written only when all visible sets together hold at most this many entries.
     */
    private int mMaxVisibleValueCount = 100;

    private DecimalFormat mValueFormat = new DecimalFormat("0.0");

    /**
     * Borders go on the left and bottom edges of mContent unless setBorderPositions changes them.
     */
    private BorderPosition[] mBorderPositions = { BorderPosition.LEFT, BorderPosition.BOTTOM };

    private final XLabels mXLabels = new XLabels();

    private final YLabels mYLabels = new YLabels();

    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mGridBackgroundPaint = new Paint();

    private final Paint mYLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mXLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ValueAnimator mAnimator;

    public SmartBarLineChartBase(Context context)
    {
        this(context, null);
    }

    public SmartBarLineChartBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // MPAndroidChart's Utils needs the resources before convertDpToPixel, which the lines
        // below and every draw use.
        Utils.init(getResources());
        float textSize = Utils.convertDpToPixel(10);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(Color.LTGRAY);
        mGridBackgroundPaint.setColor(0xFFF0F0F0);
        mYLabelPaint.setTextSize(textSize);
        mXLabelPaint.setTextSize(textSize);
        mXLabelPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(textSize);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Subclasses draw the series of getVisibleDataSets inside mContent. */
    protected abstract void drawData(Canvas canvas);

    public void setData(T data)
    {
        mData = data;
        mHighlight = -1;
        // The old highlight index may not exist in the new data, so it is cleared.
        invalidate();
    }

    public T getDataCurrent()
    {
        return mData;
    }

    /** The data sets the chart draws. */
    public List<S> getVisibleDataSets()
    {
        // A fresh list on each call, so callers may change it without touching the data; it is
        // empty when no data is set.
        List<S> sets = new ArrayList<S>();
        if (mData != null)
        {
            sets.addAll(mData.getDataSets());
        }
        return sets;
    }

    public Paint getPaint(int which)
    {
        switch (which)
        {
            case PAINT_GRID:
                return mGridPaint;
            case PAINT_GRID_BACKGROUND:
                return mGridBackgroundPaint;
            case PAINT_YLABEL:
                return mYLabelPaint;
            case PAINT_XLABEL:
                return mXLabelPaint;
            default:
                // Any other code, including 0 to 2, gives null.
                return null;
        }
    }

    /** {min, max, step} of the y axis; without it the axis follows the data. */
    public void setYLabelBase(float[] base)
    {
        mYLabelBase = base;
    }

    public void setUnit(String unit)
    {
        mUnit = unit == null ? "" : unit;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public void setNoDataTextDescription(String text)
    {
        mNoDataText = text;
    }

    public void setDrawYValues(boolean enabled)
    {
        mDrawYValues = enabled;
    }

    public void setMaxVisibleValueCount(int count)
    {
        mMaxVisibleValueCount = count;
    }

    public void setValueDigits(int digits)
    {
        StringBuilder pattern = new StringBuilder("0");
        for (int i = 0; i < digits; i++)
        {
            // The first digit adds the point: 0 digits give "0", 2 give "0.00", and a negative
            // count also gives "0".
            pattern.append(i == 0 ? ".0" : "0");
        }
        mValueFormat = new DecimalFormat(pattern.toString());
    }

    public void setValueTextSize(float sizeDp)
    {
        mTextPaint.setTextSize(Utils.convertDpToPixel(sizeDp));
    }

    public void setDrawBorder(boolean enabled)
    {
        mDrawBorder = enabled;
    }

    public void setBorderPositions(BorderPosition[] positions)
    {
        mBorderPositions = positions;
    }

    public void setDrawLegend(boolean enabled)
    {
        mDrawLegend = enabled;
    }

    public void setDrawVerticalGrid(boolean enabled)
    {
        mDrawVerticalGrid = enabled;
    }

    public void setDrawHorizontalGrid(boolean enabled)
    {
        mDrawHorizontalGrid = enabled;
    }

    public void setDrawGridBackground(boolean enabled)
    {
        mDrawGridBackground = enabled;
    }

    public void setLimitLineEnabled(boolean enabled)
    {
        mLimitLineEnabled = enabled;
    }

    /** Without a y label base, lets the axis start at 0. */
    public void setStartAtZero(boolean enabled)
    {
        mStartAtZero = enabled;
    }

    public void setXLabelPosition(XLabels.XLabelPosition position)
    {
        mXLabels.setPosition(position);
    }

    public void setYLabelPosition(YLabels.YLabelPosition position)
    {
        mYLabels.setPosition(position);
    }

    public XLabels getXLabels()
    {
        return mXLabels;
    }

    public YLabels getYLabels()
    {
        return mYLabels;
    }

    /** Extra space in dp around the chart, outside the labels. */
    public void setOffsets(float left, float top, float right, float bottom)
    {
        mOffsets = new float[] { left, top, right, bottom };
    }

    /** When off, the chart takes no touches. */
    public void setTouchEnabled(boolean enabled)
    {
        mTouchEnabled = enabled;
    }

    /** When on (with touch), a tap marks the nearest x index with a vertical line. */
    public void setHighlightEnabled(boolean enabled)
    {
        mHighlightEnabled = enabled;
        mHighlight = -1;
    }

    /** The chart shows one fixed view: it neither drags nor zooms, whatever is passed here. */
    public void setDragScaleEnabled(boolean enabled)
    {
    }

    /** See setDragScaleEnabled. */
    public void setPinchZoom(boolean enabled)
    {
    }

    /** Draws the series from left to right over the given time. */
    public void animateX(int durationMillis)
    {
        if (mAnimator != null)
        {
            // A running animation is cancelled so that two never set mPhaseX at once.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMillis);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Each frame stores the phase and redraws; isHidden reads it during that draw.
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /** The y labels from bottom to top, each with the unit. */
    public List<String> getYLabelTexts()
    {
        computeYAxis();
        DecimalFormat format = new DecimalFormat("0.##");
        List<String> labels = new ArrayList<String>();
        // Rounding absorbs float error: base {0, 100, 20} gives n = 5 and six labels from 0 to
        // 100, and "0.##" writes 12.5 as "12.5" and 20 as "20".
        int n = Math.round((mYMax - mYMin) / mYStep);
        for (int k = 0; k <= n; k++)
        {
            labels.add(format.format(mYMin + k * mYStep) + mUnit);
        }
        return labels;
    }

    private void computeYAxis()
    {
        // A rejected base such as {100, 0, 20}, whose max is below its min, lets the data decide
        // the axis.
        if (mYLabelBase != null && mYLabelBase.length >= 3 && mYLabelBase[1] > mYLabelBase[0] && mYLabelBase[2] > 0)
        {
            mYMin = mYLabelBase[0];
            mYMax = mYLabelBase[1];
            mYStep = mYLabelBase[2];
            return;
        }
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (S set : getVisibleDataSets())
        {
            for (Entry e : set.getYVals())
            {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        // With no entries at all, min stays above max and the axis becomes 0 to 1.
        if (min > max)
        {
            min = 0;
            max = 1;
        }
        if (mStartAtZero)
        {
            // Only lowers a positive minimum to 0; a negative minimum is kept.
            min = Math.min(0, min);
        }
        mYMin = min;
        // Equal values, such as all 5, would give a zero range and a division by zero in yPos, so
        // the top becomes min + 1.
        mYMax = max > min ? max : min + 1;
        // Example: 0 to 50 with a label count of 6 gives a step of 10; max(1, …) keeps a count of
        // 1 or less from dividing by zero.
        mYStep = (mYMax - mYMin) / Math.max(1, mYLabels.getLabelCount() - 1);
    }

    protected int getXCount()
    {
        return mData.getXVals().size();
    }

    /** The x of the point or bar centre at this index. */
    protected float xPos(int index)
    {
        int n = getXCount();
        // Points run edge to edge: a 300 px width with 4 x values puts them 100 px apart, and a
        // single value sits at the left edge.
        return n <= 1 ? mContent.left : mContent.left + index * mContent.width() / (n - 1);
    }

    protected float xLabelPos(int index)
    {
        return xPos(index);
    }

    protected float yPos(float val)
    {
        // Linear map from the y range to the content height: a range of 0 to 100 over 200 px puts
        // 25 at 50 px above the bottom.
        return mContent.bottom - (val - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    /** True while animateX has not yet reached this entry. */
    protected boolean isHidden(Entry e)
    {
        // Example: 5 x values at phase 0.5 give a limit of 2, so indices 0 to 2 show; the small
        // margin lets the last index show at phase 1 despite float rounding.
        return e.getXIndex() > mPhaseX * (getXCount() - 1) + 0.001f;
    }

    /** True when the value lies above one of the data's limit lines. */
    protected boolean isOverLimit(float val)
    {
        // One line is enough; with no limit lines the result is false.
        for (LimitLine line : mData.getLimitLines())
        {
            if (val > line.getLimit())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // With no x labels there is nothing to lay out, so only the optional no-data text is
        // drawn, centred.
        if (mData == null || mData.getXVals().isEmpty())
        {
            if (mNoDataText != null)
            {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        // The y labels come first: computing them sets the y range yPos needs, and their widths
        // set the side margin in computeContent.
        List<String> yLabels = getYLabelTexts();
        computeContent(yLabels);
        if (mDrawGridBackground)
        {
            canvas.drawRect(mContent, mGridBackgroundPaint);
        }
        drawGridAndLabels(canvas, yLabels);
        if (mLimitLineEnabled)
        {
            for (LimitLine line : mData.getLimitLines())
            {
                mLinePaint.setColor(line.getLineColor());
                mLinePaint.setStrokeWidth(Utils.convertDpToPixel(line.getLineWidth()));
                mLinePaint.setPathEffect(line.getDashPathEffect());
                float y = yPos(line.getLimit());
                canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
            }
        }
        // The order decides overlap: background, grid and limit lines lie under the series, the
        // border and highlight over them, and the texts on top.
        drawData(canvas);
        drawBorderAndHighlight(canvas);
        drawTexts(canvas);
    }

    private void computeContent(List<String> yLabels)
    {
        float gap = Utils.convertDpToPixel(4);
        float[] off = new float[4];
        for (int i = 0; i < 4; i++)
        {
            off[i] = Utils.convertDpToPixel(mOffsets == null ? 8 : mOffsets[i]);
        }
        float yWidth = 0;
        for (String label : yLabels)
        {
            yWidth = Math.max(yWidth, mYLabelPaint.measureText(label));
        }
        yWidth += gap;
        float xHeight = mXLabelPaint.getTextSize() + gap;
        float legend = mDrawLegend ? mTextPaint.getTextSize() + gap : 0;
        boolean yLeft = mYLabels.getPosition() == YLabels.YLabelPosition.LEFT;
        boolean xBottom = mXLabels.getPosition() == XLabels.XLabelPosition.BOTTOM;
        // Example with labels on the left and below, 8 dp offsets and a widest y label of 30 px:
        // the left edge is 8 dp + 30 px + 4 dp. The bottom leaves room for one x label line and,
        // with the legend on, one more text line.
        mContent.set(off[0] + (yLeft ? yWidth : 0), off[1] + (xBottom ? 0 : xHeight),
                getWidth() - off[2] - (yLeft ? 0 : yWidth), getHeight() - off[3] - (xBottom ? xHeight : 0) - legend);
    }

    private void drawGridAndLabels(Canvas canvas, List<String> yLabels)
    {
        float gap = Utils.convertDpToPixel(4);
        boolean yLeft = mYLabels.getPosition() == YLabels.YLabelPosition.LEFT;
        // Labels on the left are right-aligned so they end at the gap before the content; on the
        // right they start after it.
        mYLabelPaint.setTextAlign(yLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float labelX = yLeft ? mContent.left - gap : mContent.right + gap;
        for (int k = 0; k < yLabels.size(); k++)
        {
            float y = yPos(mYMin + k * mYStep);
            if (mDrawHorizontalGrid)
            {
                canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
            }
            // The baseline moves down a third of the text size so the label sits about centred on
            // its grid line.
            canvas.drawText(yLabels.get(k), labelX, y + mYLabelPaint.getTextSize() / 3, mYLabelPaint);
        }
        boolean xBottom = mXLabels.getPosition() == XLabels.XLabelPosition.BOTTOM;
        // Below the content, the baseline is one text height under the gap; above it, the text
        // ends at the gap.
        float labelY = xBottom ? mContent.bottom + gap + mXLabelPaint.getTextSize() : mContent.top - gap;
        List<String> xLabels = mData.getXVals();
        for (int i = 0; i < xLabels.size(); i++)
        {
            float x = xLabelPos(i);
            if (mDrawVerticalGrid)
            {
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mGridPaint);
            }
            canvas.drawText(xLabels.get(i), x, labelY, mXLabelPaint);
        }
    }

    private void drawBorderAndHighlight(Canvas canvas)
    {
        // The limit lines may have left a dash effect and their own width on this shared paint.
        mLinePaint.setPathEffect(null);
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1));
        if (mDrawBorder && mBorderPositions != null)
        {
            mLinePaint.setColor(Color.BLACK);
            RectF c = mContent;
            for (BorderPosition position : mBorderPositions)
            {
                if (position == BorderPosition.LEFT)
                {
                    canvas.drawLine(c.left, c.top, c.left, c.bottom, mLinePaint);
                }
                else if (position == BorderPosition.RIGHT)
                {
                    canvas.drawLine(c.right, c.top, c.right, c.bottom, mLinePaint);
                }
                else if (position == BorderPosition.TOP)
                {
                    canvas.drawLine(c.left, c.top, c.right, c.top, mLinePaint);
                }
                else
                {
                    canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mLinePaint);
                }
            }
        }
        // The range check means an index that no longer fits the x count draws nothing.
        if (mHighlight >= 0 && mHighlight < getXCount())
        {
            mLinePaint.setColor(Color.YELLOW);
            canvas.drawLine(xPos(mHighlight), mContent.top, xPos(mHighlight), mContent.bottom, mLinePaint);
        }
    }

    /** The values above the points, the description and the legend. */
    private void drawTexts(Canvas canvas)
    {
        List<S> sets = getVisibleDataSets();
        int count = 0;
        for (S set : sets)
        {
            count += set.getYVals().size();
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The total counts every entry, even those that animateX still hides.
        if (mDrawYValues && count <= mMaxVisibleValueCount)
        {
            for (S set : sets)
            {
                mTextPaint.setColor(set.getColor());
                for (Entry e : set.getYVals())
                {
                    if (!isHidden(e))
                    {
                        // Drawn at xPos, so bar values sit over their slot centre, 5 dp above the
                        // value's height.
                        canvas.drawText(mValueFormat.format(e.getVal()), xPos(e.getXIndex()),
                                yPos(e.getVal()) - Utils.convertDpToPixel(5), mTextPaint);
                    }
                }
            }
        }
        // Description and legend share one baseline 4 dp above the view's bottom, in the row
        // computeContent reserved.
        float bottom = getHeight() - Utils.convertDpToPixel(4);
        mTextPaint.setColor(Color.BLACK);
        if (mDescription != null && mDescription.length() > 0)
        {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - Utils.convertDpToPixel(4), bottom, mTextPaint);
        }
        if (mDrawLegend)
        {
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float size = mTextPaint.getTextSize();
            float x = mContent.left;
            for (S set : sets)
            {
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getColor());
                // Each legend item is a square 0.8 of the text size, a gap of 0.2, the label, then
                // one text size of space before the next set.
                canvas.drawRect(x, bottom - size * 0.8f, x + size * 0.8f, bottom, mRenderPaint);
                x += size;
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, bottom, mTextPaint);
                x += mTextPaint.measureText(label) + size;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!mTouchEnabled || mData == null)
        {
            // Returning false lets the touch go to the views behind the chart.
            return false;
        }
        // Before the first draw mContent is empty, so taps are ignored until there is a layout to
        // measure against.
        if (mHighlightEnabled && event.getAction() == MotionEvent.ACTION_UP && !mContent.isEmpty())
        {
            int nearest = -1;
            for (int i = 0; i < getXCount(); i++)
            {
                if (nearest < 0 || Math.abs(xPos(i) - event.getX()) < Math.abs(xPos(nearest) - event.getX()))
                {
                    nearest = i;
                }
            }
            // Example: with points 100 px apart, a tap 160 px right of the left edge picks index
            // 2, which is nearer than index 1; tapping it again clears the highlight.
            mHighlight = nearest == mHighlight ? -1 : nearest;
            invalidate();
        }
        // Returning true keeps the whole gesture, so ACTION_UP reaches this view.
        return true;
    }
}
