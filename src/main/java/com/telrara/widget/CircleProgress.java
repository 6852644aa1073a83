package com.telrara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telrara.R;

/**
 * A ring filled clockwise from the top to progress/max, over a faint full ring. Styled by
 * R.styleable.CircleProgressBar: max, fill (a filled sector instead of a ring), Paint_Width,
 * Paint_Color and Inside_Interval (the space between the edge of the view and the ring).
 */
public class CircleProgress extends View {

    private int mMax;
    private int mProgress;
    private boolean mFill;
    private float mInterval;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        float density = getResources().getDisplayMetrics().density;
        // A max of 0 or less draws only the faint ring.
        mMax = a.getInteger(R.styleable.CircleProgressBar_max, 100);
        mFill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);
        mPaint.setStrokeWidth(a.getDimension(R.styleable.CircleProgressBar_Paint_Width, 6 * density));
        mPaint.setColor(a.getColor(R.styleable.CircleProgressBar_Paint_Color, 0xFF5AFF00));
        mInterval = a.getDimension(R.styleable.CircleProgressBar_Inside_Interval, 0);
        a.recycle();
    }

    /** progress of max; values outside 0..max are clamped. */
    public void setMainProgress(int progress) {
        // Clamping uses the current max: with max 100, 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval, so moving in by half its width keeps the ring inside
        // the view. A fill has no stroke to allow for.
        float inset = mInterval + (mFill ? 0 : mPaint.getStrokeWidth() / 2);
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        int color = mPaint.getColor();
        mPaint.setStyle(mFill ? Paint.Style.FILL : Paint.Style.STROKE);
        // The faint ring uses a fifth of the color's alpha, so 0xFF gives 51. setAlpha changes the
        // paint color, and the color is put back before the progress is drawn.
        mPaint.setAlpha(Color.alpha(color) / 5);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(color);
        if (mMax > 0) {
            // -90 degrees is the top and the sweep runs clockwise: 25 of 100 gives 90 degrees. In
            // fill mode the arc joins the centre, making a sector.
            canvas.drawArc(mOval, -90, 360f * mProgress / mMax, mFill, mPaint);
        }
    }
}
