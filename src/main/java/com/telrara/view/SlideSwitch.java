package com.telrara.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.telrara.R;

/**
 * An on/off switch: a rounded track, green when on, with a round knob at the left (off) or the
 * right (on). A tap toggles it and tells the CompoundButton.OnCheckedChangeListener. Its size
 * comes from R.styleable.SwitchButton (bmWidth, bmHeight).
 */
public class SlideSwitch extends CompoundButton
{
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mTrack = new RectF();

    private final int mWidth, mHeight;

    public SlideSwitch(Context context)
    {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        // getDimension gives pixels. The defaults are 52 × 28 dp, so at density 2 the switch is
        // 104 × 56 px.
        mWidth = (int) a.getDimension(R.styleable.SwitchButton_bmWidth, 52 * density);
        mHeight = (int) a.getDimension(R.styleable.SwitchButton_bmHeight, 28 * density);
        a.recycle();
        // Clickable, so a tap reaches CompoundButton's toggle.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The preferred size stands unless the parent fixes the size or allows less.
        setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float h = getHeight();
        // r is half the height, so the track's ends are semicircles.
        float r = h / 2;
        mTrack.set(0, 0, getWidth(), h);
        mPaint.setColor(isChecked() ? 0xFF5AC85A : 0xFFCCCCCC);
        canvas.drawRoundRect(mTrack, r, r, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // The knob touches the end it sits at. With h = 56, r is 28 and the knob radius 22.4,
        // which leaves a 5.6 px rim.
        canvas.drawCircle(isChecked() ? getWidth() - r : r, r, r - h / 10, mPaint);
    }
}
