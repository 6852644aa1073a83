/*
 * Lets the user drag a refreshable child down to reveal a header and trigger a refresh. Subclasses
 * supply the header, the child and isReadyForPullDown; onMeasure hides the header with negative
 * top padding, and onLayout records its content size as the pull threshold. A downward drag from a
 * child at its top is taken over by onInterceptTouchEvent, then each move scrolls the layout and
 * updates the header state through pull, and lifting the finger calls release. Refreshing keeps
 * the header in view until onPullDownRefreshComplete scrolls back to 0.
 */
package com.telrara.module.home;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.telrara.module.home.ILoadingLayout.State;

/**
 * A vertical layout of a header LoadingLayout over a refreshable view. The header sits above the
 * top edge; dragging down reveals it, and letting go once it shows by its content size or more
 * starts a refresh through OnRefreshListener.onPullDownToRefresh. onPullDownRefreshComplete hides
 * it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private LoadingLayout mHeader;
    private T mRefreshableView;
    private OnRefreshListener<T> mListener;
    /**
     * Pull threshold in pixels from the header's getContentSize; it is 0 until the first layout,
     * and while it is 0 no pull can reach RELEASE_TO_REFRESH.
     */
    private int mHeaderSize;
    private float mDownY, mDownX;
    private boolean mPulling;
    private ValueAnimator mAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mHeader = createHeaderLoadingLayout(context, attrs);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs);

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullUp();

    protected abstract boolean isReadyForPullDown();

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A negative top padding of the header's height moves it above the top edge.
        mHeader.measure(getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // For a header measured at 120 px the top padding becomes -120, so at scroll 0 the child
        // fills the view and the header sits just out of sight.
        int hidden = -mHeader.getMeasuredHeight();
        if (getPaddingTop() != hidden) {
            setPadding(getPaddingLeft(), hidden, getPaddingRight(), getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mHeaderSize = mHeader.getContentSize();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling) {
            float dy = ev.getY() - mDownY;
            // Example with a touch slop of 8 px: moving from y 100 to 130 while x changes by 10
            // gives dy 30, above the slop and more vertical than horizontal, so the gesture is
            // taken from the child if it is at its top and no refresh is running.
            if (dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dy > Math.abs(ev.getX() - mDownX)
                    && isReadyForPullDown() && mHeader.getState() != State.REFRESHING) {
                mPulling = true;
                pull(dy);
            }
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mPulling = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            // Moves that reach this method without an intercepted pull start one on any downward
            // movement, with no slop test.
            if (!mPulling && ev.getY() - mDownY > 0 && isReadyForPullDown() && mHeader.getState() != State.REFRESHING) {
                mPulling = true;
            }
            if (mPulling) {
                pull(ev.getY() - mDownY);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mPulling) {
                mPulling = false;
                // The last position is applied before release so the state it checks matches where
                // the finger was lifted.
                pull(ev.getY() - mDownY);
                release();
            }
            return true;
        default:
            return true;
        }
    }

    private void pull(float dy) {
        // Upward drags clamp to 0. With mHeaderSize 100, dy 60 gives scale 0.6 and
        // PULL_TO_REFRESH, while dy 150 gives scale 1.5 and RELEASE_TO_REFRESH; scrollTo(0, -150)
        // moves the content down by 150.
        int distance = (int) Math.max(0, dy);
        scrollTo(0, -distance);
        mHeader.onPull(mHeaderSize > 0 ? distance / (float) mHeaderSize : 0);
        mHeader.setState(distance >= mHeaderSize && mHeaderSize > 0 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
    }

    private void release() {
        if (mHeader.getState() == State.RELEASE_TO_REFRESH) {
            mHeader.setState(State.REFRESHING);
            // Scrolling to -mHeaderSize leaves exactly the header's content in view while
            // refreshing; the REFRESHING state also blocks new pulls until
            // onPullDownRefreshComplete.
            smoothScrollTo(-mHeaderSize);
            if (mListener != null) {
                mListener.onPullDownToRefresh(this);
            }
        } else {
            mHeader.setState(State.RESET);
            smoothScrollTo(0);
        }
    }

    public void onPullDownRefreshComplete() {
        mHeader.setState(State.RESET);
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int y) {
        if (mAnimator != null) {
            // Cancelling the previous animation stops two animators from writing the scroll
            // position at once.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
