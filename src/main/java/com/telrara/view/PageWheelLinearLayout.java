/*
 * Horizontal LinearLayout that pages through a BaseAdapter while keeping at most SHOWNUMBER (five)
 * children, as a sliding window over the adapter. nowMax holds the adapter index of the last child
 * and totalChild the child count, so the window starts at nowMax-totalChild+1; mCurScreen is the
 * current adapter index and currentPos its child slot. Drags scroll the content directly, and on
 * release snapToScreen moves one item, shifting the window by recycling an end child through
 * adapter.getView when the current slot is the middle one. A Scroller drives the animation through
 * computeScroll. setAdapter, setPosition and bindLinearLayout rebuild the window in a runnable
 * posted to a Handler.
 */
package com.telrara.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class PageWheelLinearLayout extends LinearLayout
{
    private static final String TAG = "ScrollLayout";

    /**
     * Release velocity, in pixels per second, beyond which one item is stepped whatever the drag
     * distance.
     */
    private static final int SNAP_VELOCITY = 600;

    private Scroller mScroller;

    /**
     * Obtained on ACTION_DOWN and recycled on ACTION_UP.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Adapter index of the current item, reported to the listener.
     */
    private int mCurScreen;

    /**
     * Child slot 0..totalChild-1 of the current item within the window.
     */
    private int currentPos = 0;

    /**
     * Adapter index of the last child in the window.
     */
    private int nowMax = 0;

    private int initPos = 0;

    private int totalChild = 0;

    private static int SHOWNUMBER = 5;

    /**
     * Adapter count used for clamping in setSelection and setPosition; refreshed by setAdapter and
     * bindLinearLayout.
     */
    private int totalPage = 0;

    private int mDefaultScreen = 0;

    private float mLastMotionX;

    public PageWheelLinearLayout(Context context)
    {
        super(context);
        init(context);
    }
    
    

    public PageWheelLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        init(context);
	}



	public PageWheelLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
        init(context);
	}



	private OnViewChangeListener mOnViewChangeListener;

    /**
     * Called by snapToScreen with the new adapter index, even when it is unchanged; snapToScreen's
     * early returns at either end skip it.
     */
    public interface OnViewChangeListener
    {
        void OnViewChange(int view);
    }

    ;

    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener)
    {
        this.mOnViewChangeListener = onViewChangeListener;
    }

    public int getCurrentPos()
    {
        return currentPos;
    }
    
    public int getCurrentItem()
    {
        return mCurScreen;
    }
    
    
    
    /**
     * Sets only the child slot and focuses that child; scroll, mCurScreen and the window are left
     * as they are.
     */
    public void setCurrentPos(int currentPos)
    {
        mScroller.setFinalY(0);
        this.currentPos = currentPos;
        View view = this.getChildAt(currentPos);
        if (view != null)
            view.requestFocus();
    }

    private void init(Context context)
    {
        mCurScreen = mDefaultScreen;
        mScroller = new Scroller(context);
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    private BaseAdapter adapter;

    private DataSetObserver observer;

    public BaseAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * Moves the observer registration to the new adapter and calls notifyDataSetChanged, so
     * onChanged runs bindLinearLayout and builds the first window; adapter1 must be non-null.
     */
    public void setAdapter(BaseAdapter adapter1)
    {
        if (adapter != null)
            adapter.unregisterDataSetObserver(observer);
        adapter = adapter1;
        initPos = 0;
        totalPage = adapter1.getCount();
        adapter.registerDataSetObserver(observer = new DataSetObserver()
        {

            @Override
            public void onChanged()
            {

                super.onChanged();

                // Any data change rebuilds from index 0, so the position returns to the first
                // item.
                bindLinearLayout();

            }

            @Override
            public void onInvalidated()
            {

                super.onInvalidated();
                PageWheelLinearLayout.this.invalidate();
            }

        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Clamps to 0..totalPage-1 (0 when totalPage is 0) and calls snapToScreen only when the index
     * differs.
     */
    public void setSelection(int position)
    {
        if (position >= totalPage)
        {
            position = totalPage - 1;
        }
        if (position < 0)
        {
            position = 0;
        }
        if (mCurScreen != position)
        {
            snapToScreen(position);
        }
    }

    /**
     * Rebuilds the window starting two before the clamped position and scrolls to it with no
     * animation. Work is posted so that getWidth() is measured. Near the end, the window starts
     * SHOWNUMBER before the count, so it ends at the last item.
     */
    public void setPosition(final int position)
    {
        int verifyNum = position;

        if (position >= totalPage)
        {
            verifyNum = totalPage - 1;
        }

        if (verifyNum < 0)
        {
            verifyNum = 0;
        }

        // Example: 20 items, position 10 starts the window at 8; position 19 starts at min(17, 15)
        // = 15, covering 15..19. With no more than SHOWNUMBER items this can go negative, but the
        // posted code then ignores it.
        final int startPagenum = verifyNum - 2 < 0 ? 0 : Math.min(verifyNum - 2, totalPage - SHOWNUMBER);
        final int pageNum = verifyNum;
        new Handler().post(new Runnable()
        {
            public void run()
            {
                PageWheelLinearLayout.this.removeAllViews();
                int count = adapter.getCount();

                if (count > SHOWNUMBER)
                {
                    totalChild = SHOWNUMBER;
                    for (int i = 0; i < SHOWNUMBER; i++)
                    {
                        final View v = adapter.getView(startPagenum + i, null, null);
                        PageWheelLinearLayout.this.addView(v, i);
                        nowMax = SHOWNUMBER + startPagenum - 1;
                    }
                }
                else
                {
                    totalChild = count;
                    for (int i = 0; i < count; i++)
                    {
                        final View v = adapter.getView(i, null, null);
                        PageWheelLinearLayout.this.addView(v, i);
                        nowMax = count - 1;
                    }
                }
                {

                    // Converts the index into a slot of the new window and jumps there with zero
                    // duration; slot 2 scrolls to 2*getWidth().
                    int temp = getRelativePosition(pageNum);
                    mScroller.startScroll(0, 0, temp * getWidth(), 0, 0);
                    currentPos = temp;
                    mCurScreen = pageNum;

                }
            }
        });
    }

    /**
     * Returns the slot to 0 without scrolling or changing mCurScreen.
     */
    public void reset()
    {
        mScroller.setFinalY(0);
        setCurrentPos(0);
    }

    /**
     * Posted so that children are added after the current layout pass; it resets the window to
     * adapter positions 0..min(count,SHOWNUMBER)-1 and the current item to the first.
     */
    public void bindLinearLayout()
    {
        // The layout stays empty from here until the posted runnable refills it.
        this.removeAllViews();
        new Handler().post(new Runnable()
        {
            public void run()
            {
                int count = adapter.getCount();
                totalPage = count;
                if (count > SHOWNUMBER)
                {
                    totalChild = SHOWNUMBER;
                    for (int i = 0; i < SHOWNUMBER; i++)
                    {
                        final View v = adapter.getView(i, null, null);
                        PageWheelLinearLayout.this.addView(v, i);
                        nowMax = SHOWNUMBER - 1;
                    }
                }
                else
                {
                    totalChild = count;
                    for (int i = 0; i < count; i++)
                    {
                        final View v = adapter.getView(i, null, null);
                        PageWheelLinearLayout.this.addView(v, i);
                        nowMax = count - 1;
                    }
                }
                // A zero-duration scroll to x 0 makes the next computeScroll jump back to the
                // first child.
                mScroller.startScroll(0, 0, 0, 0, 0);
                currentPos = 0;
                mCurScreen = 0;

            }
        });
    }

    @Override
    public void computeScroll()
    {
        // Each frame applies the scroller's current offset and asks for another draw until the
        // animation ends.
        if (mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action)
        {
            // A running snap is aborted so the drag continues from the current offset.
            case MotionEvent.ACTION_DOWN:
                Log.i("", "onTouchEvent    ACTION_DOWN");
                if (mVelocityTracker == null)
                {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                if (!mScroller.isFinished())
                {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls toward later children.
                int deltaX = (int) (mLastMotionX - x);
                if (IsCanMove(deltaX))
                {
                    if (mVelocityTracker != null)
                    {
                        mVelocityTracker.addMovement(event);
                    }
                    mLastMotionX = x;
                    scrollBy(deltaX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.e(TAG, "up" + y);
                int velocityX = 0;
                if (mVelocityTracker != null)
                {
                    mVelocityTracker.addMovement(event);
                    // Units of 1000 ms give pixels per second; positive velocityX means the finger
                    // moved right, toward earlier items.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    velocityX = (int) mVelocityTracker.getXVelocity();
                }
                Log.e(TAG, "up" + velocityX);

                // A fling steps only if the current slot is not already at that end of the window.
                if (velocityX > SNAP_VELOCITY && getRelativePosition(mCurScreen) > 0)
                {
                    // Fling enough to move left
                    Log.e(TAG, "snap left");
                    snapToScreen(mCurScreen - 1);
                }
                else if (velocityX < -SNAP_VELOCITY && getRelativePosition(mCurScreen) < getChildCount() - 1)
                {
                    // Fling enough to move right
                    Log.e(TAG, "snap right");
                    snapToScreen(mCurScreen + 1);
                }
                else
                {
                    snapToDestination();
                }

                if (mVelocityTracker != null)
                {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        // Every event is consumed so later events of the gesture arrive here.
        return true;
    }

    /**
     * Refuses a drag past either end. Example: width 1000 and 5 children, scrollX 4000 with deltaX
     * > 0 returns false.
     */
    private boolean IsCanMove(int deltaX)
    {
        if (getScrollX() <= 0 && deltaX < 0 || getScrollX() >= (totalChild - 1) * getWidth() && deltaX > 0)
        {
            return false;
        }
        return true;
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener)
    {
        mOnViewChangeListener = listener;
    }

    /**
     * Rounds scrollX to the nearest slot, compares it with the current slot and steps at most one
     * item. Example: width 1000, current slot 2, scrollX 2600: (2600+500)/1000 = 3, so it targets
     * mCurScreen+1.
     */
    public void snapToDestination()
    {
        final int screenWidth = getWidth();
        int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
        int temp = getRelativePosition(mCurScreen);
        int tempP = destScreen;
        if (temp > tempP)
        {
            destScreen = mCurScreen - 1;
        }
        else if (temp == tempP)
        {
            destScreen = mCurScreen;
        }
        else
        {
            destScreen = mCurScreen + 1;
        }
        snapToScreen(destScreen);
    }

    /**
     * Moves the current item one step toward whichScreen by updating currentPos or the window,
     * then animates to the clamped target and reports it. Going forward from slot 2 with items
     * past nowMax, the first child is removed and the next item appended, so the slot stays 2
     * while content shifts under it; otherwise the slot advances. Going back mirrors this at the
     * start.
     */
    public void snapToScreen(int whichScreen)
    {
        boolean pass = false;
        boolean ispass = false;
        if (whichScreen > mCurScreen)
        {
            pass = true;
        }
        if (whichScreen < mCurScreen)
        {
            ispass = true;
        }
        if (pass)
        {
            // Stops at the last item: the window already ends at it and the current slot is its
            // final one.
            if (nowMax == adapter.getCount() - 1 && (currentPos == SHOWNUMBER - 1 || currentPos == nowMax))
            {
                return;
            }
            if (currentPos == 2)
            {
                if (adapter.getCount() > nowMax + 1)
                {
                    View view = getChildAt(0);
                    this.removeViewAt(0);
                    // The removed child is passed as convertView for the next item.
                    View v = adapter.getView(++nowMax, view, null);
                    this.addView(v, SHOWNUMBER - 1);
                }
                else
                {
                    currentPos++;
                }
            }
            else
            {
                currentPos++;
            }
        }
        else if (ispass)
        {
            if (currentPos == 0)
            {
                return;
            }
            if (currentPos == 2)
            {
                // nowMax above SHOWNUMBER-1 means the window does not start at 0.
                if (nowMax > SHOWNUMBER - 1)
                {
                    View view = getChildAt(SHOWNUMBER - 1);
                    this.removeViewAt(SHOWNUMBER - 1);
                    // Index nowMax-SHOWNUMBER is the item just before the first child. Example:
                    // window 3..7 (nowMax 7) prepends item 2 and becomes 2..6.
                    View v = adapter.getView(nowMax - SHOWNUMBER, view, null);
                    this.addView(v, 0);
                    nowMax--;
                }
                else
                {
                    currentPos--;
                }
            }
            else
            {
                currentPos--;
            }
        }

        // Clamps the target to the adapter count.
        final int max = Math.max(0, Math.min(whichScreen, adapter.getCount() - 1));

        Log.e(TAG, "snapToScreen" + getScrollX() + "|" + getRelativePosition(max) * getWidth());

        // Animates only when the target child's offset differs, at 2 ms per pixel. Example: slot 3
        // at width 1000 with scrollX 2400 scrolls 600 px over 1200 ms.
        if (getScrollX() != (getRelativePosition(max) * getWidth()))
        {
            final int delta = getRelativePosition(max) * getWidth() - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate();
        }
        mCurScreen = max;

        if (mOnViewChangeListener != null)
        {
            mOnViewChangeListener.OnViewChange(mCurScreen);
        }
    }

    /**
     * Maps an adapter index to its child slot, counted from the window start nowMax-totalChild+1;
     * it returns 0 when no children exist.
     */
    private int getRelativePosition(int position)
    {
        int tempPosition = 0;
        if (totalChild > 0)
            tempPosition = position - (nowMax - totalChild + 1);
        return tempPosition;
    }

}
