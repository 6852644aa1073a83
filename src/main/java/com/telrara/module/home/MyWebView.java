/*
 * Wraps WebView so a single tap, detected by a GestureDetector alongside the normal WebView touch
 * handling, calls performClick, which notifies the registered OnWebClickListener.
 */
package com.telrara.module.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * A WebView whose page reports a tap as a click to its OnWebClickListener.
 */
public class MyWebView extends WebView {

    public interface OnWebClickListener {
        void onClick(View v);
    }

    private OnWebClickListener mListener;

    private final GestureDetector mDetector;

    public MyWebView(Context context) {
        this(context, null);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setOnWebClickListener(OnWebClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to both the detector and WebView, so scrolling and link taps keep
        // working; returning true keeps the rest of each gesture coming here.
        mDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // With no listener set, a tap only runs the base click handling.
        if (mListener != null) {
            mListener.onClick(this);
        }
        return true;
    }
}
