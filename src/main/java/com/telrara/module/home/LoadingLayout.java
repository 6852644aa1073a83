package com.telrara.module.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Header (or footer) of a PullToRefreshBase. It holds the view made by createLoadingView and turns
 * each state change into one of the onReset/onPullToRefresh/onReleaseToRefresh/onRefreshing hooks.
 * Building it changes no state, so a subclass may look its views up after super().
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    /**
     * Both start at NONE, so the first setState always fires a hook.
     */
    private State mCurState = State.NONE;
    private State mPreState = State.NONE;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs inside the superclass constructor, so subclass fields are not yet initialised when
        // createLoadingView is called.
        View view = createLoadingView(context, attrs);
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    protected abstract View createLoadingView(Context context, AttributeSet attrs);

    @Override
    public abstract int getContentSize();

    public void setLastUpdatedLabel(CharSequence label) {
    }

    @Override
    public void setState(State state) {
        // Setting the same state again is ignored. PullToRefreshBase calls setState on every move,
        // so hooks fire only on real changes.
        if (mCurState != state) {
            // mPreState is updated before the hook runs, so getPreState() inside a hook returns
            // the state just left.
            mPreState = mCurState;
            mCurState = state;
            onStateChanged(state, mPreState);
        }
    }

    @Override
    public State getState() {
        return mCurState;
    }

    protected State getPreState() {
        return mPreState;
    }

    /** Called while the header is pulled; scale 1.0 means pulled by its whole content size. */
    @Override
    public void onPull(float scale) {
    }

    protected void onStateChanged(State curState, State oldState) {
        switch (curState) {
        case RESET:
            onReset();
            break;
        case PULL_TO_REFRESH:
            onPullToRefresh();
            break;
        case RELEASE_TO_REFRESH:
            onReleaseToRefresh();
            break;
        case REFRESHING:
            onRefreshing();
            break;
        case NO_MORE_DATA:
            onNoMoreData();
            break;
        // NONE and any other state call no hook.
        default:
            break;
        }
    }

    protected void onReset() {
    }

    protected void onPullToRefresh() {
    }

    protected void onReleaseToRefresh() {
    }

    protected void onRefreshing() {
    }

    protected void onNoMoreData() {
    }
}
