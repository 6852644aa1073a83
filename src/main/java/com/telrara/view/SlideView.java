package com.telrara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.telrara.R;

/**
 * A list row that slides left to show the "holder" area (the delete button) beside its content.
 * SwipeListView hands it the horizontal drags through onRequireTouchEvent.
 */
public class SlideView extends LinearLayout
{
    public interface OnSlideListener
    {
        int SLIDE_STATUS_OFF = 0;

        int SLIDE_STATUS_START_SCROLL = 1;

        int SLIDE_STATUS_ON = 2;

        void onSlide(View view, int status);
    }

    private final LinearLayout mViewContent;

    private final View mHolder;

    private OnSlideListener mListener;

    private float mLastX;

    public SlideView(Context context)
    {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // slide_view_merge must hold a LinearLayout view_content and a view holder, which the
        // lines below look up.
        View.inflate(context, R.layout.slide_view_merge, this);
        mViewContent = (LinearLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
    }

    public void setContentView(View view)
    {
        mViewContent.addView(view);
    }

    public void setOnSlideListener(OnSlideListener listener)
    {
        mListener = listener;
    }

    /** Closes the row at once. */
    public void shrink()
    {
        // No animation, and the listener is not told.
        scrollTo(0, 0);
    }

    /**
     * Follows a drag: the row moves with it between shut and fully open, and on release snaps to
     * whichever is nearer and tells the listener.
     */
    public void onRequireTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                // The listener hears START_SCROLL on every down, even when no drag follows.
                notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE:
                // The scroll grows as the finger moves left. A move from x 300 to 280 adds 20.
                float x = getScrollX() + mLastX - event.getX();
                // The scroll is clamped to 0..holder width. With a 120 px holder, 150 becomes 120.
                scrollTo((int) Math.max(0, Math.min(mHolder.getWidth(), x)), 0);
                // Each move then adds only its own step.
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Open only past half the holder. With 120 px, a scroll of 61 opens and 60 shuts.
                boolean open = getScrollX() > mHolder.getWidth() / 2;
                scrollTo(open ? mHolder.getWidth() : 0, 0);
                notifySlide(open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
                break;
            default:
                break;
        }
    }

    private void notifySlide(int status)
    {
        if (mListener != null)
        {
            mListener.onSlide(this, status);
        }
    }
}
