/*
 * Scales UI sizes from a 480x800 design layout to the real screen, and converts between px, dp and
 * sp. init must run once with a Context before any method that calls checkInit. It reads the
 * display metrics into static fields that every later call shares. The adjust and load methods
 * rewrite a View's padding, size and margins. Horizontal values are multiplied by the width ratio
 * and vertical values by the height ratio.
 */
package com.telrara.util;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Method;

public class MeasureUtil {
	/**
	 * Throwing here blocks instantiation, even through reflection.
	 */
	private MeasureUtil(){
		throw new SecurityException("Are not allowed to create an instance!");
	}
	private static float density = 1.0f;
	private static float scaleDensity = 1.0f;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Set once by init; later init calls do nothing, so the values are not refreshed when the
	 * display changes.
	 */
	private static boolean init = false;
	private static float widthRatio = 1.0f;
	private static float heightRatio = 1.0f;
	
	/**
	 * Text scale is the screen width in dp over the 480 reference width: 720 px at density 2.0
	 * gives 360 / 480 = 0.75.
	 */
	private static float frontSize = 0f;
	
	public static final void init(final Context context){
		if (!init) {
			final DisplayMetrics metrics = new DisplayMetrics();
			final WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			final Display display = windowManager.getDefaultDisplay();

			// screenWidth is taken from these metrics before any branch below can refill them.
			display.getMetrics(metrics);
			screenWidth = metrics.widthPixels;

			// The height source depends on the API level. Level 13 and levels 14 to 16 reach
			// Display methods by reflection, 17 and above call getRealMetrics reflectively, and
			// older levels use getMetrics.
			final int ver = Build.VERSION.SDK_INT;
			if (ver == 13) 
			{
				try {
					final Method method = display.getClass().getMethod("getRealHeight");
					screenHeight = (Integer) method.invoke(display);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			} 
			else if (ver > 13 && ver < 17) 
			{
				try {
					final Method method = display.getClass().getMethod("getRawHeight");
					screenHeight = (Integer) method.invoke(display);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (ver >= 17) {
				try {
					final Method method = display.getClass().getMethod("getRealMetrics", DisplayMetrics.class);
					// getRealMetrics refills the same metrics object, so on this path the density
					// and scaledDensity read below come from the real metrics.
					method.invoke(display, metrics);
					screenHeight = metrics.heightPixels;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				screenHeight = metrics.heightPixels;
			}
			
			density = metrics.density;
			scaleDensity = metrics.scaledDensity;
			init = true;
			
			// Example: a 720x1280 screen gives widthRatio 720 / 480 = 1.5 and heightRatio 1280 /
			// 800 = 1.6.
			widthRatio = (float)screenWidth / Constant.TEMPLE_SCREEN_WIDTH;
			heightRatio = (float)screenHeight / Constant.TEMPLE_SCREEN_HEIGHT;
			frontSize = (float)screenWidth/metrics.density / Constant.TEMPLE_SCREEN_WIDTH;
		}
	}
	
	public static void  setTextSize(TextView mTextView ,int size){
		// There is no checkInit here, so before init frontSize is 0 and the text size becomes 0.
		// Example: size 20 with frontSize 0.75 sets 15 dp.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size*frontSize);
	}
	
	/**
	 * Paint sizes are in pixels, so the dp size of the TextView overload is scaled by the density.
	 */
	public static void  setTextSize(Paint mPaint ,int size){
		// Example: 20 × 0.75 × 2.0 = 30 px, the same as the 15 dp from the TextView overload.
		mPaint.setTextSize(size*frontSize*density);
	}
	
	public static final float dp2px(float dpValue) {
		checkInit();
        return dpValue * density;
    }  
	
	public static final float px2dp(float px){
		checkInit();
		return px / density;
	}
	
	
	public static float px2sp(float pxValue) {
		checkInit();
        return pxValue / scaleDensity ;
	}
	
	public static float sp2px(float spValue) {
	    checkInit();
	    return spValue * scaleDensity;
	}
	

	public static float dp2sp(float dpValue){
		checkInit();
        // Converts through pixels: with density 2.0 and scaledDensity 2.4, 10 dp becomes 20 px and
        // then about 8.33 sp.
        float px = dpValue * density;
		return px / scaleDensity;
	}
	
	public static float sp2dp(float spValue) {
		checkInit();
        float px = spValue * scaleDensity;
        return px / density;
	}
	
	public static final float getWidthRatio(){
		checkInit();
		return widthRatio; 
	}
	
	/**
	 * Maps a size from the 480-wide design to pixels, e.g. 100 becomes 150 at widthRatio 1.5;
	 * throws through checkInit before init.
	 */
	public static final float getWidthSize(float tempSize){
		return getWidthRatio() * tempSize;
	} 
	
	public static final float getWidthSize(Context context,int resid){
		// resid is a dimension resource id; its pixel size, already converted by the resources, is
		// then scaled again by widthRatio.
		return getWidthSize(context.getResources().getDimensionPixelSize(resid));
	} 
	
	public static final int getScreenWidth(){
		checkInit();
		return screenWidth;
	}
	
	public static final int getScreenHeight(){
		checkInit();
		return screenHeight;
	}	
	public static final float getHeightRatio(){
		checkInit();
		return heightRatio; 
	}
	
	public static final float getHeightSize(float tempSize){
		return getHeightRatio() * tempSize;
	} 
	
	public static final float getHeightSize(Context context,int resid){
		return getHeightSize(context.getResources().getDimensionPixelSize(resid));
	} 
	
	/**
	 * ExceptionInInitializerError is an Error, so callers' catch (Exception) blocks do not
	 * intercept it.
	 */
	private static final void checkInit(){
		if(!init){
			throw  new ExceptionInInitializerError("After initialization using the methods of this class.");
		}
	}
	
	public static void adjustLayoutParams(View v)
	{
		// Rescales the view's current values in place, so calling this twice on the same view
		// scales them twice.
		adjustPaddings(v, v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
		// Throws ClassCastException if the layout params are not MarginLayoutParams, and
		// NullPointerException if the view has none yet.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
		adjustWidthHeight(lp, lp.width, lp.height);
		adjustMargins(lp, lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
	}
	
	/**
	 * Same as the one-argument form but with explicit design values: lm to bm are margins and lp
	 * to bp are paddings, each in left, top, right, bottom order.
	 */
	public static void adjustLayoutParams(
			View v,
			int width,int height,
			int lm,int tm,int rm,int bm,
			int lp,int tp,int rp,int bp)
	{
		adjustPaddings(v, lp, tp,rp,bp);
		ViewGroup.MarginLayoutParams lpp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
		adjustWidthHeight(lpp, width, height);
		adjustMargins(lpp, lm, tm, rm, bm);
	}
	
	public static void adjustWidthHeight(ViewGroup.LayoutParams params,int textSizeWidth,int textSizeHeight){
		// Only positive values are applied, so 0 and the negative MATCH_PARENT and WRAP_CONTENT
		// values leave the size as it is. The cast truncates, e.g. 33.6 becomes 33.
		if(textSizeWidth>0)
			params.width = (int)getWidthSize(textSizeWidth);
		if(textSizeHeight>0)
			params.height = (int)getHeightSize(textSizeHeight);
	}
	
	public static void adjustWidthHeight(View v,int textSizeWidth,int textSizeHeight){
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if(textSizeWidth>0)
			params.width = (int)getWidthSize(textSizeWidth);
		if(textSizeHeight>0)
			params.height = (int)getHeightSize(textSizeHeight);		
	}
	
	/**
	 * Unlike adjustWidthHeight, these ints are dimension resource ids, resolved through the view's
	 * Context.
	 */
	public static void loadWidthHeight(View v,int textSizeWidth,int textSizeHeight){
		ViewGroup.LayoutParams params = v.getLayoutParams();
		Context context = v.getContext();
		if(textSizeWidth>0)
			params.width = (int)getWidthSize(context,textSizeWidth);
		if(textSizeHeight>0)
			params.height = (int)getHeightSize(context,textSizeHeight);		
	}
	
	public static void loadMargins(View v,int textSizeL,int textSizeT,int textSizeR,int textSizeB){
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
		Context context = v.getContext();
		
		// A side whose argument is 0 or less keeps its current margin.
		if(textSizeL>0)
			lp.leftMargin = (int)getWidthSize(context,textSizeL);
		if(textSizeR>0)
			lp.rightMargin = (int)getWidthSize(context,textSizeR);
		if(textSizeT>0)
			lp.topMargin = (int)getHeightSize(context,textSizeT);
		if(textSizeB>0)
			lp.bottomMargin = (int)getHeightSize(context,textSizeB);			
		
	}
	
	/**
	 * There is no positivity check here: every value is scaled, and a 0 stays 0.
	 */
	public static void adjustMargins(ViewGroup.MarginLayoutParams lp,int l,int t,int r,int b){
		lp.leftMargin = (int)getWidthSize(l);
		lp.rightMargin = (int)getWidthSize(r);
		lp.topMargin = (int)getHeightSize(t);
		lp.bottomMargin = (int)getHeightSize(b);
	}
	
	public static void adjustPaddings(View v,int l,int t,int r,int b){
		v.setPadding(
				(int)getWidthSize(l), (int)getHeightSize(t),
				(int)getWidthSize(r), (int)getHeightSize(b));
	}
}
