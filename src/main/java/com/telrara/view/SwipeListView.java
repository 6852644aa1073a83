/*
 * Decides for each gesture whether a row slides or the list handles it. ACTION_DOWN records the
 * touch point and the SlideView under it. The first move that goes farther than the touch slop
 * horizontally, and farther horizontally than vertically, turns the gesture into a slide. From
 * then on every event goes to that row's onRequireTouchEvent and the list sees none, until the
 * next ACTION_DOWN resets the state.
 */
package com.telrara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView that hands a horizontal drag to the SlideView row it started on, instead of
 * scrolling or clicking.
 */
public class SwipeListView extends ListView
{
    /**
     * Null when the touch began outside any row or on a row that is not a SlideView. No slide can
     * start in that case.
     */
    private SlideView mFocused;

    private boolean mSliding;

    private float mDownX, mDownY;

    public SwipeListView(Context context)
    {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            mSliding = false;
            mDownX = ev.getX();
            mDownY = ev.getY();
            int position = pointToPosition((int) mDownX, (int) mDownY);
            // pointToPosition gives an adapter position, while getChildAt takes an index among the
            // visible children, so the first visible position is subtracted.
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            mFocused = child instanceof SlideView ? (SlideView) child : null;
        }
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mSliding && mFocused != null)
        {
            float dx = Math.abs(ev.getX() - mDownX);
            if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - mDownY))
            {
                mSliding = true;
                // The list and its rows stop following this gesture; the row takes it from its start.
                MotionEvent start = MotionEvent.obtain(ev);
                start.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(start);
                // The copied event is reused as a DOWN at the original touch point, so the row
                // sees the gesture from where it started and not from where the slide was
                // recognised. ev itself is left unchanged.
                start.setAction(MotionEvent.ACTION_DOWN);
                start.setLocation(mDownX, mDownY);
                mFocused.onRequireTouchEvent(start);
                start.recycle();
            }
        }
        // This also covers the move that started the slide, which the row receives right after the
        // synthetic DOWN.
        if (mSliding)
        {
            mFocused.onRequireTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
