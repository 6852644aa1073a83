/*
 * Pull-down header for the refresh container. It finds its child views, builds two arrow
 * rotations, and then reacts to state hooks by swapping between the arrow, the progress bar and
 * the hint text. Its reported height includes a second strip when the battery level is at or below
 * the warning level, and computing that height also toggles the strip's visibility. The arrow
 * flips back down only when the header leaves the release-ready state.
 */
package com.telrara.module.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrara.R;
import com.telrara.util.BitmapUtil;
import com.telrara.util.Constant;
import com.telrara.util.MeasureUtil;

public class Header1LoadingLayout extends LoadingLayout {
	
	private View bottomLinear;
	private View topLinear;
	
	/** 箭头图片 */
	private ImageView mArrowImageView;
	/** 进度条 */
	private ProgressBar mProgressBar;
	/** 提示文本 */
	private TextView mHintTextView;
	private LinearLayout mHeaderContainer;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	/** 动画时长 */
	private static final int ROTATE_ANIM_DURATION = 150;
	
	
	public Header1LoadingLayout(Context context) {
		super(context);
		init(context);
	}

	public Header1LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Runs after super(), so the views it looks up must already be inside this layout by then.
	 * Both strips get the same height resource.
	 */
	private void init(Context context) {
		mHeaderContainer = (LinearLayout)findViewById(R.id.pull_to_refresh_header_content);
		mArrowImageView = (ImageView)findViewById(R.id.pull_to_refresh_header_arrow);
		BitmapUtil.loadSrc(mArrowImageView, R.drawable.xsearch_msg_pull_arrow_down);
		mHintTextView = (TextView)findViewById(R.id.pull_to_refresh_header_hint_textview);
		mProgressBar = (ProgressBar)findViewById(R.id.pull_to_refresh_header_progressbar);
		bottomLinear=findViewById(R.id.pull_to_refresh_header_bottomLinear);
		MeasureUtil.loadWidthHeight(bottomLinear, 0, R.dimen.pull_to_refresh_top_height);
		topLinear=findViewById(R.id.pull_to_refresh_header_topLinear);
		MeasureUtil.loadWidthHeight(topLinear, 0, R.dimen.pull_to_refresh_top_height);
		BitmapUtil.loadSrc((ImageView)topLinear.findViewById(R.id.pull_to_refresh_header_img_battery), R.drawable.icon_battery);
		// Turns the arrow half a turn about its own centre. Fill-after keeps it at -180 degrees
		// when the animation ends instead of snapping back.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		
		// Exact reverse of the up rotation, which returns the arrow to its resting angle.
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
	}

	@Override
	public int getContentSize() {
		int size ;
		// Heights come from getHeight, so they read 0 until layout has run. For example, a bottom
		// strip of 90 px and a top strip of 40 px give 130 when the battery is low, and 90
		// otherwise.
		if (mHeaderContainer != null) {
			if(Constant.BATTERY_LEVEL <= Constant.BATTERY_LEVEL_WARNING){
				topLinear.setVisibility(View.VISIBLE);
				size = bottomLinear.getHeight() + topLinear.getHeight();
			}else{
				size = bottomLinear.getHeight();
				topLinear.setVisibility(View.GONE);
			}
		} else {
			// Falls back to 60 dp when the container is missing, for example 120 px at density
			// 2.0.
			size = (int) (60 * getResources().getDisplayMetrics().density);
		}
		return size;
	}

	@Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        // The layout is inflated without a parent, so the root's layout_ attributes are not
        // applied here.
        return LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_env, null);

    }

    @Override
    protected void onStateChanged(State curState, State oldState) {
    	// Restores the default visibility before the superclass handles the change, so the arrow
    	// comes back and the spinner hides after REFRESHING.
    	mHintTextView.setVisibility(View.VISIBLE);
    	mArrowImageView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        super.onStateChanged(curState, oldState);
    }
    
    @Override
    protected void onReset() {
    	mArrowImageView.clearAnimation();
    	mHintTextView.setVisibility(View.VISIBLE);
        mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
    }
    
    @Override
    protected void onPullToRefresh() {
    	// The arrow is flipped up only in the release-ready state, so it is turned back only when
    	// the header comes from that state.
    	if (State.RELEASE_TO_REFRESH == getPreState()) {
    		mArrowImageView.clearAnimation();
    		mArrowImageView.startAnimation(mRotateDownAnim);
    	}
    	mHintTextView.setVisibility(View.VISIBLE);
        mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
    }

    @Override
    protected void onReleaseToRefresh() {
    	mArrowImageView.clearAnimation();
    	mArrowImageView.startAnimation(mRotateUpAnim);
    	mHintTextView.setVisibility(View.VISIBLE);
        mHintTextView.setText(R.string.pull_to_refresh_header_hint_ready);
    }

    @Override
    protected void onRefreshing() {
    	// Clears any fill-after rotation so the arrow is level when it is shown again.
    	mArrowImageView.clearAnimation();
        mArrowImageView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mHintTextView.setVisibility(View.GONE);
        mHintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
    }

}
