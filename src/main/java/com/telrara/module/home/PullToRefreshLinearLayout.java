/*
 * Refresh container around a plain LinearLayout, with Header1LoadingLayout as its header. It
 * always reports itself ready for pull-down and never for pull-up, so only the header side can be
 * dragged.
 */
package com.telrara.module.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PullToRefreshLinearLayout extends PullToRefreshBase<LinearLayout> {

	public PullToRefreshLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullToRefreshLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLinearLayout(Context context) {
		super(context);
	}
	
	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context,
			AttributeSet attrs) {
		// The attrs are not passed on; the header is built from the context alone.
		return new Header1LoadingLayout(context);
	}

	@Override
	protected LinearLayout createRefreshableView(Context context, AttributeSet attrs) {
		return new LinearLayout(context);
	}
	
	@Override
	protected boolean isReadyForPullUp() {
		return false;
	}
	
	@Override
	protected boolean isReadyForPullDown() {
		return true;
	}
}
