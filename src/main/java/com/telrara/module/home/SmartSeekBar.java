/*
 * Positions two separate thumb views, one for temperature and one for humidity, over a SeekBar
 * track. setTH stores both values on a 0 to 100 scale and invalidates. Each onDraw then computes
 * positions from the bar's own location and padding and moves the views with setX and setY, which
 * places them correctly only when they share the bar's parent. Thumb sizes are read lazily and
 * cached once positive, and clear drops both views and the cache.
 */
package com.telrara.module.home;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.telrara.util.MeasureUtil;

public class SmartSeekBar extends SeekBar implements IView {
	/**
	 * Set once the margins have been scaled, so onMeasure scales them only on the first pass and
	 * never again after setLayoutParamsAuto.
	 */
	private boolean load = false;
	private int width = 0;
	private int height = 0;
	private View hView = null;
	private View tView = null;
	private int hWidth = 0;
	private int hHeight = 0;
	private int tWidth = 0;
	private int tHeight = 0;
	private final int tMax = 100;
	private final int hMax = 100;
	private float currentT = 0;
	private float currentH = 0;
	private PathDrawable mPath = null;
	private final int HEIGHT = 60;
	private final int WIDTH = 190;

	public SmartSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPath = new PathDrawable();
	}

	public SmartSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPath = new PathDrawable();
	}

	public SmartSeekBar(Context context) {
		super(context);
		mPath = new PathDrawable();
	}

	@Override
	public void clear() {
		hView = null;
		tView = null;
		tWidth = tHeight = hWidth = hHeight = 0;
	}

	public void setThumb(View tThumb, View hThumb) {
		this.tView = tThumb;
		this.hView = hThumb;
		updateThumb();
	}

	private void updateThumb() {
		// A size that is still 0, as before layout, is read again on the next call. Once positive
		// it is kept until clear.
		if ((tWidth <= 0 || tHeight <= 0) && tView != null) {
			tWidth = tView.getWidth();
			tHeight = tView.getHeight();
		}
		if ((hWidth <= 0 || hHeight <= 0) && hView != null) {
			hWidth = hView.getWidth();
			hHeight = hView.getHeight();
		}
	}

	private float[] getLocations() {
		updateThumb();
		float[] locations = new float[4];
		// The track width assumes equal left and right padding.
		int sourceWidth =  ( getWidth() - getPaddingLeft() * 2);
		// Example: bar width 400, left padding 20, getX 10, thumb width 40 and value 50 give
		// 360*50/100+20+10-20 = 190, which centres the thumb on the value. Values outside 0 to 100
		// are not clamped.
		locations[0] = (float) sourceWidth * currentT / tMax + getPaddingLeft()
				+ getX() - tWidth / 2.0F;
		// This works out to getY()+getHeight()/2-tHeight, so the thumb's bottom edge sits on the
		// bar's vertical centre.
		locations[1] = getY() + getHeight() - (getHeight() / 2.0F + tHeight);
		locations[2] = (float) sourceWidth * currentH / hMax + getPaddingLeft()
				+ getX() - hWidth / 2.0F;
		locations[3] = getY() + getHeight() - (getHeight() / 2.0F + hHeight);
		return locations;
	}

	public void setTH(float temperature, float humidity) {
		this.currentH = humidity;
		this.currentT = temperature;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float[] locations = getLocations();

		super.onDraw(canvas);
		if (tView != null) {
			tView.setX(locations[0]);
			tView.setY(locations[1]);
		}
		if (hView != null) {
			hView.setX(locations[2]);
			hView.setY(locations[3]);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!load) {
			load = true;
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params != null
					&& params instanceof ViewGroup.MarginLayoutParams) {
				fillLayoutParams((ViewGroup.MarginLayoutParams) params);
				if (width > 0) {
					params.width = width;
				}
				if (height > 0) {
					params.height = height;
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void fillLayoutParams(ViewGroup.MarginLayoutParams params) {
		params.bottomMargin = (int) MeasureUtil
				.getHeightSize(params.bottomMargin);
		params.topMargin = (int) MeasureUtil.getHeightSize(params.topMargin);
		params.leftMargin = (int) MeasureUtil.getWidthSize(params.leftMargin);
		params.rightMargin = (int) MeasureUtil.getWidthSize(params.rightMargin);
	}

	/**
	 * Scales width, height and margins with MeasureUtil and sets load, so the first onMeasure does
	 * not scale the margins a second time.
	 */
	public void setLayoutParamsAuto(ViewGroup.MarginLayoutParams params) {
		// 转换
		params.width = (int) MeasureUtil.getWidthSize(params.width);
		params.height = (int) MeasureUtil.getHeightSize(params.height);
		// margin转换
		fillLayoutParams(params);
		load = true;
		// 赋值
		setLayoutParams(params);
	}
	
}
