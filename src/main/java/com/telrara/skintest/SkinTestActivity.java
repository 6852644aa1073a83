/*
 * Runs a skin test screen with four areas, each reading one value from a connected device. Tapping
 * an idle area with no result shown, or pressing that area's retest image, does three things: it
 * sets testFlag, records the area in clickKind and hides the old result. It then spins that area's
 * loading image and asks the application for a reading through writeFhp. Readings arrive through
 * onRead, which is registered with the application in onCreate and removed in onDestroy.
 * handleSkinData checks a reading's range, stores it as a SkinBean and turns it into a percentage.
 * It then posts a message to mHandler, which shows the number, progress ring and level text for
 * the area in clickKind. testFlag and clickKind are the only state shared between the click
 * listeners, the reading path and the handler.
 */
package com.telrara.skintest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.SkinBean;
import com.telrara.util.Constant;
import com.telrara.util.MeasureUtil;
import com.telrara.util.Utils;
import com.telrara.widget.CircleProgress;

import java.util.Date;

/**
 * Gets device callbacks through onRead and onDisconnect, but only while registered with the
 * application between onCreate and onDestroy.
 */
public class SkinTestActivity extends Activity implements TelraRaApplication.OnNotificationListener {

	/**
	 * Each field group below holds one view per area. Every view in a group is looked up by the
	 * same id inside its area's LinearLayout, so the four areas share one item layout.
	 */
	private RelativeLayout forheadImage, noseImage, bodyImage, faceImage;
	private CircleProgress forheadProgress, noseProgress, bodyProgress, faceProgress;
	private ImageView forheadLoadImage, noseLoadImage, bodyLoadImage, faceLoadImage;
	private TextView forheadText, noseText, bodyText, faceText;
	private TextView forheadLevelText, noseLevelText, bodyLevelText, faceLevelText;
	private TextView forheadUnitText, noseUnitText, bodyUnitText, faceUnitText;
	private TextView forheadPerenctText, nosePerenctText, bodyPerenctText, facePerenctText;
	private ImageView foreheadAgainImage, noseAgainImage, bodyAgainImage, faceAgainImage;

	private TelraRaApplication mApplication;
	/**
	 * Set by an area or retest press and cleared only when a non-null reading reaches
	 * handleSkinData. While it is set, taps on the area images are ignored, but the retest images
	 * do not check it.
	 */
	private boolean testFlag;
	/**
	 * Message code for a rejected or unparsable reading, with the area kind in arg1. The handler's
	 * switch only works if this value differs from every Constant.KIND_* value.
	 */
	private final int INVALIDDATA = 6;
	
	/**
	 * Text colours indexed by the level from getResultLevel (0 to 4). The last two entries are the
	 * same, so levels 3 and 4 look alike.
	 */
	private int[] colors = {R.color.skin_well_bad, R.color.skin_well_general, 
			               R.color.skin_well_good, R.color.skin_well_perfect, R.color.skin_well_perfect};
	
	/**
	 * Area backgrounds indexed by the same level, with the same sharing between levels 3 and 4.
	 */
	private int[] bgs = {R.drawable.level_bad_bg, R.drawable.level_general_bg, 
			             R.drawable.level_good_bg, R.drawable.level_perfect_bg, R.drawable.level_perfect_bg};
	
	/**
	 * The area whose test was started last. handleSkinData files the next reading under this area,
	 * and the handler updates that area's views.
	 */
	private int clickKind;
	
	/**
	 * Indexed by the level from getResultLevel, so the string array resource needs at least five
	 * entries or level 4 throws.
	 */
	private String[] skinStrings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_test);
		
		skinStrings = getResources().getStringArray(R.array.skin_prompts);
		
		mApplication = TelraRaApplication.getInstance();
		RelativeLayout re = (RelativeLayout) findViewById(R.id.skintest_bg);
		re.setBackgroundDrawable(new BitmapDrawable(Utils.readBitMap(this, R.drawable.skintest_bg)));
		RelativeLayout titleBarLinear = (RelativeLayout) findViewById(R.id.skintest_title_bar);
		RelativeLayout.LayoutParams barRelativePa = (RelativeLayout.LayoutParams) titleBarLinear.getLayoutParams();
		// MeasureUtil turns the design-unit sizes used throughout this method into pixels. The int
		// casts drop any fraction.
		barRelativePa.height = (int) MeasureUtil.getHeightSize(68);
		titleBarLinear.setLayoutParams(barRelativePa);
		TextView titlebarText = (TextView) findViewById(R.id.title_bar_text);
		titlebarText.setText(getString(R.string.skin_test));
		MeasureUtil.setTextSize(titlebarText, 24);
		ImageView leftBarImage = (ImageView) findViewById(R.id.title_bar_back);
		RelativeLayout.LayoutParams leftBarImagePa = (RelativeLayout.LayoutParams) leftBarImage.getLayoutParams();
		leftBarImagePa.height = (int) MeasureUtil.getHeightSize(40);
		leftBarImagePa.width = (int) MeasureUtil.getWidthSize(40);
		leftBarImage.setLayoutParams(leftBarImagePa);
		leftBarImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Registers for reading callbacks. It must stay paired with removeListener in onDestroy so
		// that no callback reaches a destroyed activity.
		mApplication.addListener(this);

		ImageView rightBarImage = (ImageView) findViewById(R.id.title_bar_close);
		rightBarImage.setImageResource(R.drawable.history_data);
		RelativeLayout.LayoutParams rightBarImagePa = (RelativeLayout.LayoutParams) rightBarImage.getLayoutParams();
		rightBarImagePa.height = (int) MeasureUtil.getHeightSize(40);
		rightBarImagePa.width = (int) MeasureUtil.getWidthSize(40);
		rightBarImage.setLayoutParams(rightBarImagePa);
		rightBarImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right title-bar image opens the stored results page.
				Intent intent = new Intent(SkinTestActivity.this, SkinDetailPage.class);
				SkinTestActivity.this.startActivity(intent);
			}
		});
		RelativeLayout dataRelative = (RelativeLayout) findViewById(R.id.skintest_relative);
		RelativeLayout.LayoutParams dataRelativePa = (RelativeLayout.LayoutParams) dataRelative.getLayoutParams();
		dataRelativePa.width = (int) MeasureUtil.getWidthSize(404);
		dataRelativePa.topMargin = (int) MeasureUtil.getHeightSize(30);
		dataRelative.setLayoutParams(dataRelativePa);

		LinearLayout foreHeadLinear = (LinearLayout) findViewById(R.id.skintest_forehead);
		LinearLayout noseLinear = (LinearLayout) findViewById(R.id.skintest_nose);
		LinearLayout faceLinear = (LinearLayout) findViewById(R.id.skintest_face);
		LinearLayout bodyLinear = (LinearLayout) findViewById(R.id.skintest_boby);

		RelativeLayout.LayoutParams foreHeadLinearPa = (RelativeLayout.LayoutParams) foreHeadLinear.getLayoutParams();
		foreHeadLinearPa.height = (int) MeasureUtil.getHeightSize(300);
		foreHeadLinearPa.width = (int) MeasureUtil.getWidthSize(177);
		foreHeadLinear.setLayoutParams(foreHeadLinearPa);
		RelativeLayout.LayoutParams noseLinearPa = (RelativeLayout.LayoutParams) noseLinear.getLayoutParams();
		noseLinearPa.height = (int) MeasureUtil.getHeightSize(300);
		noseLinearPa.width = (int) MeasureUtil.getWidthSize(177);
		noseLinear.setLayoutParams(noseLinearPa);
		RelativeLayout.LayoutParams faceLinearPa = (RelativeLayout.LayoutParams) faceLinear.getLayoutParams();
		faceLinearPa.height = (int) MeasureUtil.getHeightSize(300);
		faceLinearPa.width = (int) MeasureUtil.getWidthSize(177);
		faceLinear.setLayoutParams(faceLinearPa);
		RelativeLayout.LayoutParams bodyLinearPa = (RelativeLayout.LayoutParams) bodyLinear.getLayoutParams();
		bodyLinearPa.height = (int) MeasureUtil.getHeightSize(300);
		bodyLinearPa.width = (int) MeasureUtil.getWidthSize(177);
		bodyLinear.setLayoutParams(bodyLinearPa);

		// Each lookup runs inside one area's container, so the same id gives a different view for
		// each area.
		forheadImage = (RelativeLayout) foreHeadLinear.findViewById(R.id.skintest_part_image_re);
		noseImage = (RelativeLayout) noseLinear.findViewById(R.id.skintest_part_image_re);
		faceImage = (RelativeLayout) faceLinear.findViewById(R.id.skintest_part_image_re);
		bodyImage = (RelativeLayout) bodyLinear.findViewById(R.id.skintest_part_image_re);
		
		LinearLayout.LayoutParams forheadImagePa = (LinearLayout.LayoutParams) forheadImage.getLayoutParams();
		// Both sides of the image box are scaled by width, as is the progress circle below, so
		// they stay square-ish on any screen shape.
		forheadImagePa.height = (int) MeasureUtil.getWidthSize(189);
		forheadImagePa.width = (int) MeasureUtil.getWidthSize(177);
		forheadImage.setLayoutParams(forheadImagePa);
		// The four sibling views get the same LayoutParams instance. Changing it later through any
		// one of them changes all four.
		noseImage.setLayoutParams(forheadImagePa);
		faceImage.setLayoutParams(forheadImagePa);
		bodyImage.setLayoutParams(forheadImagePa);

		forheadProgress = (CircleProgress) foreHeadLinear.findViewById(R.id.skintest_part_progress_image);
		noseProgress = (CircleProgress) noseLinear.findViewById(R.id.skintest_part_progress_image);
		faceProgress = (CircleProgress) faceLinear.findViewById(R.id.skintest_part_progress_image);
		bodyProgress = (CircleProgress) bodyLinear.findViewById(R.id.skintest_part_progress_image);
		
		RelativeLayout.LayoutParams forheadProgressPa = (RelativeLayout.LayoutParams) forheadProgress.getLayoutParams();
		forheadProgressPa.width = (int) MeasureUtil.getWidthSize(177);
		forheadProgressPa.height = (int) MeasureUtil.getWidthSize(177);
		forheadProgress.setLayoutParams(forheadProgressPa);
		noseProgress.setLayoutParams(forheadProgressPa);
		faceProgress.setLayoutParams(forheadProgressPa);
		bodyProgress.setLayoutParams(forheadProgressPa);
		// The rings start empty until a first result for that area is shown.
		forheadProgress.setMainProgress(0);
		noseProgress.setMainProgress(0);
		faceProgress.setMainProgress(0);
		bodyProgress.setMainProgress(0);

		forheadLoadImage = (ImageView) foreHeadLinear.findViewById(R.id.skintest_part_image);
		noseLoadImage = (ImageView) noseLinear.findViewById(R.id.skintest_part_image);
		faceLoadImage = (ImageView) faceLinear.findViewById(R.id.skintest_part_image);
		bodyLoadImage = (ImageView) bodyLinear.findViewById(R.id.skintest_part_image);
		
		RelativeLayout.LayoutParams forheadLoadImagePa = (RelativeLayout.LayoutParams) forheadLoadImage.getLayoutParams();
		forheadLoadImagePa.width = (int) MeasureUtil.getWidthSize(173);
		forheadLoadImagePa.height = (int) MeasureUtil.getWidthSize(175);
		forheadLoadImagePa.leftMargin = (int) MeasureUtil.getWidthSize(2);
		forheadLoadImagePa.topMargin = (int) MeasureUtil.getWidthSize(2);
		forheadLoadImage.setLayoutParams(forheadLoadImagePa);
		noseLoadImage.setLayoutParams(forheadLoadImagePa);
		faceLoadImage.setLayoutParams(forheadLoadImagePa);
		bodyLoadImage.setLayoutParams(forheadLoadImagePa);

		forheadText = (TextView) foreHeadLinear.findViewById(R.id.skintest_part_text);
		noseText = (TextView) noseLinear.findViewById(R.id.skintest_part_text);
		faceText = (TextView) faceLinear.findViewById(R.id.skintest_part_text);
		bodyText = (TextView) bodyLinear.findViewById(R.id.skintest_part_text);
	
		forheadLevelText = (TextView) foreHeadLinear.findViewById(R.id.skintest_part_result);
		noseLevelText = (TextView) noseLinear.findViewById(R.id.skintest_part_result);
		faceLevelText = (TextView) faceLinear.findViewById(R.id.skintest_part_result);
		bodyLevelText = (TextView) bodyLinear.findViewById(R.id.skintest_part_result);
		forheadPerenctText = (TextView) foreHeadLinear.findViewById(R.id.skintest_part_percent);
		nosePerenctText = (TextView) noseLinear.findViewById(R.id.skintest_part_percent);
		facePerenctText = (TextView) faceLinear.findViewById(R.id.skintest_part_percent);
		bodyPerenctText = (TextView) bodyLinear.findViewById(R.id.skintest_part_percent);
		
		RelativeLayout.LayoutParams forheadPerenctTextPa = (RelativeLayout.LayoutParams) forheadPerenctText.getLayoutParams();
		forheadPerenctTextPa.bottomMargin = - (int) MeasureUtil.getHeightSize(15);
		forheadPerenctText.setLayoutParams(forheadPerenctTextPa);
		nosePerenctText.setLayoutParams(forheadPerenctTextPa);
		facePerenctText.setLayoutParams(forheadPerenctTextPa);
		bodyPerenctText.setLayoutParams(forheadPerenctTextPa);

		// Sets the area captions.
		forheadText.setText("额头");
		faceText.setText("脸颊");
		bodyText.setText("身体");
		MeasureUtil.setTextSize(forheadText, 22);
		MeasureUtil.setTextSize(noseText, 22);
		MeasureUtil.setTextSize(faceText, 22);
		MeasureUtil.setTextSize(bodyText, 22);

		MeasureUtil.setTextSize(forheadLevelText, 26);
		MeasureUtil.setTextSize(noseLevelText, 26);
		MeasureUtil.setTextSize(faceLevelText, 26);
		MeasureUtil.setTextSize(bodyLevelText, 26);
		
		MeasureUtil.setTextSize(forheadPerenctText, 60);
		MeasureUtil.setTextSize(nosePerenctText, 60);
		MeasureUtil.setTextSize(facePerenctText, 60);
		MeasureUtil.setTextSize(bodyPerenctText, 60);
		
		forheadUnitText = (TextView) foreHeadLinear.findViewById(R.id.skintest_part_percent_unit);
		noseUnitText = (TextView) noseLinear.findViewById(R.id.skintest_part_percent_unit);
		faceUnitText = (TextView) faceLinear.findViewById(R.id.skintest_part_percent_unit);
		bodyUnitText = (TextView) bodyLinear.findViewById(R.id.skintest_part_percent_unit);
		RelativeLayout.LayoutParams forheadUnitTextPa = (RelativeLayout.LayoutParams) forheadUnitText.getLayoutParams();
		forheadUnitTextPa.bottomMargin = (int) MeasureUtil.getHeightSize(15);
		forheadUnitText.setLayoutParams(forheadUnitTextPa);
		noseUnitText.setLayoutParams(forheadUnitTextPa);
		faceUnitText.setLayoutParams(forheadUnitTextPa);
		bodyUnitText.setLayoutParams(forheadUnitTextPa);
		MeasureUtil.setTextSize(forheadUnitText, 26);
		MeasureUtil.setTextSize(noseUnitText, 26);
		MeasureUtil.setTextSize(faceUnitText, 26);
		MeasureUtil.setTextSize(bodyUnitText, 26);
		
		foreheadAgainImage = (ImageView) foreHeadLinear.findViewById(R.id.skintest_part_again_image);
		noseAgainImage = (ImageView) noseLinear.findViewById(R.id.skintest_part_again_image);
		faceAgainImage = (ImageView) faceLinear.findViewById(R.id.skintest_part_again_image);
		bodyAgainImage = (ImageView) bodyLinear.findViewById(R.id.skintest_part_again_image);
		RelativeLayout.LayoutParams foreheadAgainImagePa = (RelativeLayout.LayoutParams) foreheadAgainImage.getLayoutParams();
		foreheadAgainImagePa.height = (int) MeasureUtil.getHeightSize(36);
		foreheadAgainImagePa.width = (int) MeasureUtil.getWidthSize(84);
		foreheadAgainImagePa.bottomMargin = (int) MeasureUtil.getHeightSize(11);
		foreheadAgainImage.setLayoutParams(foreheadAgainImagePa);
		noseAgainImage.setLayoutParams(foreheadAgainImagePa);
		faceAgainImage.setLayoutParams(foreheadAgainImagePa);
		bodyAgainImage.setLayoutParams(foreheadAgainImagePa);
		
		// These are the plain area images. The handler swaps them for level backgrounds once a
		// result is shown, and each new test puts the plain image back.
		forheadImage.setBackgroundResource(R.drawable.skintest_forehead);
		noseImage.setBackgroundResource(R.drawable.skintest_nose);
		faceImage.setBackgroundResource(R.drawable.skintest_face);
		bodyImage.setBackgroundResource(R.drawable.skintest_body);
		
		noseImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts a test only when no test is pending and the area shows no result yet.
				// Once a result is shown, only the retest image can start a new test for this
				// area.
				if (!testFlag && noseAgainImage.getVisibility() != View.VISIBLE) {
					testFlag = true;
					
					// Must be set before writeFhp so that the reading is filed under this area.
					clickKind = Constant.KIND_NOSE;
					
					// Restores the plain image and hides the previous percentage, unit, ring and
					// retest button while the test runs.
					noseImage.setBackgroundResource(R.drawable.skintest_nose);
					nosePerenctText.setVisibility(View.GONE);
					noseUnitText.setVisibility(View.GONE);
					noseProgress.setVisibility(View.GONE);
					noseAgainImage.setVisibility(View.GONE);

					// Clears any earlier spin before starting a new one, so two rotations are
					// never stacked.
					noseLoadImage.clearAnimation();
					noseLoadImage.setVisibility(View.VISIBLE);

					// Turns once every 1200 ms around the image centre at a steady speed. The
					// repeat count is large enough that the spin only ends when the handler calls
					// clearAnimation.
					RotateAnimation rotateAn = new RotateAnimation(0, 360,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					LinearInterpolator interpolator = new LinearInterpolator();
					rotateAn.setInterpolator(interpolator);
					rotateAn.setRepeatCount(Integer.MAX_VALUE);
					rotateAn.setFillAfter(true);
					rotateAn.setDuration(1200);
					noseLoadImage.startAnimation(rotateAn);
					// The reading comes back later through onRead, not as a result of this call.
					writeFhp();
				}
			}
		});
		
		noseAgainImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Unlike the area tap, this skips the testFlag check. A press while another test
				// is pending moves clickKind, so the next reading goes to this area.
				testFlag = true;

				clickKind = Constant.KIND_NOSE;
				
				noseImage.setBackgroundResource(R.drawable.skintest_nose);
				nosePerenctText.setVisibility(View.GONE);
				noseUnitText.setVisibility(View.GONE);
				noseProgress.setVisibility(View.GONE);
				noseAgainImage.setVisibility(View.GONE);

				noseLoadImage.clearAnimation();
				noseLoadImage.setVisibility(View.VISIBLE);

				RotateAnimation rotateAn = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				LinearInterpolator interpolator = new LinearInterpolator();
				rotateAn.setInterpolator(interpolator);
				rotateAn.setRepeatCount(Integer.MAX_VALUE);
				rotateAn.setFillAfter(true);
				rotateAn.setDuration(1200);
				noseLoadImage.startAnimation(rotateAn);
				writeFhp();
			}
		});

		faceImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same sequence as the nose area, applied to the face views and
				// Constant.KIND_FACE.
				if (!testFlag && faceAgainImage.getVisibility() != View.VISIBLE) {
					testFlag = true;
					
					clickKind = Constant.KIND_FACE;
					
					faceImage.setBackgroundResource(R.drawable.skintest_face);
					facePerenctText.setVisibility(View.GONE);
					faceUnitText.setVisibility(View.GONE);
					faceProgress.setVisibility(View.GONE);
					faceAgainImage.setVisibility(View.GONE);

					faceLoadImage.clearAnimation();
					faceLoadImage.setVisibility(View.VISIBLE);

					RotateAnimation rotateAn = new RotateAnimation(0, 360,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					LinearInterpolator interpolator = new LinearInterpolator();
					rotateAn.setInterpolator(interpolator);
					rotateAn.setRepeatCount(Integer.MAX_VALUE);
					rotateAn.setFillAfter(true);
					rotateAn.setDuration(1200);
					faceLoadImage.startAnimation(rotateAn);
					writeFhp();
				}
			}
		});

		// Same retest sequence as for the nose, for the face views.
		faceAgainImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testFlag = true;

				clickKind = Constant.KIND_FACE;

				faceImage.setBackgroundResource(R.drawable.skintest_face);
				facePerenctText.setVisibility(View.GONE);
				faceUnitText.setVisibility(View.GONE);
				faceProgress.setVisibility(View.GONE);
				faceAgainImage.setVisibility(View.GONE);

				faceLoadImage.clearAnimation();
				faceLoadImage.setVisibility(View.VISIBLE);

				RotateAnimation rotateAn = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				LinearInterpolator interpolator = new LinearInterpolator();
				rotateAn.setInterpolator(interpolator);
				rotateAn.setRepeatCount(Integer.MAX_VALUE);
				rotateAn.setFillAfter(true);
				rotateAn.setDuration(1200);
				faceLoadImage.startAnimation(rotateAn);
				writeFhp();
			}
		});
		
		bodyImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same sequence as the nose area, applied to the body views and
				// Constant.KIND_BODY.
				if (!testFlag && bodyAgainImage.getVisibility() != View.VISIBLE) {
					testFlag = true;
					
					clickKind = Constant.KIND_BODY;
					
					bodyImage.setBackgroundResource(R.drawable.skintest_body);
					bodyPerenctText.setVisibility(View.GONE);
					bodyUnitText.setVisibility(View.GONE);
					bodyProgress.setVisibility(View.GONE);
					bodyAgainImage.setVisibility(View.GONE);

					bodyLoadImage.clearAnimation();
					bodyLoadImage.setVisibility(View.VISIBLE);

					RotateAnimation rotateAn = new RotateAnimation(0, 360,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					LinearInterpolator interpolator = new LinearInterpolator();
					rotateAn.setInterpolator(interpolator);
					rotateAn.setRepeatCount(Integer.MAX_VALUE);
					rotateAn.setFillAfter(true);
					rotateAn.setDuration(1200);
					bodyLoadImage.startAnimation(rotateAn);
					writeFhp();
				}
			}
		});
		
		// Same retest sequence as for the nose, for the body views.
		bodyAgainImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testFlag = true;

				clickKind = Constant.KIND_BODY;

				bodyImage.setBackgroundResource(R.drawable.skintest_body);
				bodyPerenctText.setVisibility(View.GONE);
				bodyUnitText.setVisibility(View.GONE);
				bodyProgress.setVisibility(View.GONE);
				bodyAgainImage.setVisibility(View.GONE);

				bodyLoadImage.clearAnimation();
				bodyLoadImage.setVisibility(View.VISIBLE);

				RotateAnimation rotateAn = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				LinearInterpolator interpolator = new LinearInterpolator();
				rotateAn.setInterpolator(interpolator);
				rotateAn.setRepeatCount(Integer.MAX_VALUE);
				rotateAn.setFillAfter(true);
				rotateAn.setDuration(1200);
				bodyLoadImage.startAnimation(rotateAn);
				writeFhp();
			}
		});

		forheadImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same sequence as the nose area, applied to the forehead views and
				// Constant.KIND_FORHEAD.
				if (!testFlag && foreheadAgainImage.getVisibility() != View.VISIBLE) {
					testFlag = true;
					
					clickKind = Constant.KIND_FORHEAD;
					
					forheadImage.setBackgroundResource(R.drawable.skintest_forehead);
					forheadPerenctText.setVisibility(View.GONE);
					forheadUnitText.setVisibility(View.GONE);
					forheadProgress.setVisibility(View.GONE);
					foreheadAgainImage.setVisibility(View.GONE);

					forheadLoadImage.clearAnimation();
					forheadLoadImage.setVisibility(View.VISIBLE);

					RotateAnimation rotateAn = new RotateAnimation(0, 360,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					LinearInterpolator interpolator = new LinearInterpolator();
					rotateAn.setInterpolator(interpolator);
					rotateAn.setRepeatCount(Integer.MAX_VALUE);
					rotateAn.setFillAfter(true);
					rotateAn.setDuration(1200);
					forheadLoadImage.startAnimation(rotateAn);
					writeFhp();
				}
			}
		});
		
		// Same retest sequence as for the nose, for the forehead views.
		foreheadAgainImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testFlag = true;

				clickKind = Constant.KIND_FORHEAD;

				forheadImage.setBackgroundResource(R.drawable.skintest_forehead);
				forheadPerenctText.setVisibility(View.GONE);
				forheadUnitText.setVisibility(View.GONE);
				forheadProgress.setVisibility(View.GONE);
				foreheadAgainImage.setVisibility(View.GONE);

				forheadLoadImage.clearAnimation();
				forheadLoadImage.setVisibility(View.VISIBLE);

				RotateAnimation rotateAn = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				LinearInterpolator interpolator = new LinearInterpolator();
				rotateAn.setInterpolator(interpolator);
				rotateAn.setRepeatCount(Integer.MAX_VALUE);
				rotateAn.setFillAfter(true);
				rotateAn.setDuration(1200);
				forheadLoadImage.startAnimation(rotateAn);
				writeFhp();
			}
		});
	}

	/**
	 * Asks for a reading when a connection exists. Otherwise it only starts a connection to the
	 * bound address and requests nothing, so the spinner and testFlag stay set until a reading
	 * arrives.
	 */
	private void writeFhp() {
		if (mApplication.isConnect()) {
			TelraRaApplication.writeFhp();
		} else {
			mApplication.connection(mApplication.getBindAddress());
		}
	}
	
	/**
	 * Handles one reading for the area in clickKind. A null payload is ignored completely and
	 * leaves testFlag set. Any other payload clears testFlag and posts exactly one message to
	 * mHandler: either the area kind with a percentage, or INVALIDDATA.
	 */
	private void handleSkinData(Object data) {
		if(data != null) {
			// Cleared before parsing, so every non-null outcome makes the area images tappable
			// again.
			testFlag = false;
			try {
				// Integer.decode also accepts "0x" or "#" hex prefixes and a leading sign. A
				// non-String payload or an unparsable string throws. The catch below then stops
				// the area's spinner as for a rejected reading.
				int result = Integer.decode((String)data);
				// The int is compared with a double, so the accepted raw values run from 2560 to
				// 4410 inclusive.
				if (result < 2560 || result > 4410.4) {
					Message msg = mHandler.obtainMessage(INVALIDDATA);
					msg.arg1 = clickKind;
					mHandler.sendMessage(msg);
					// This early return also skips the setNotification call after the try block.
					return;
				}
				SkinBean skin = new SkinBean();
				// Takes the owner from the application's static user info, which must be set
				// before any reading is accepted.
				skin.setUuid(TelraRaApplication.userInfo.getUuid());
				// If clickKind matches none of the four kinds, the bean is still stored with only
				// the uuid and time, and the handler ignores the message.
				switch (clickKind) {
				case Constant.KIND_NOSE:
					skin.setNose(result);
					break;
				case Constant.KIND_FORHEAD:
					skin.setForehead(result);
					break;
				case Constant.KIND_FACE:
					skin.setFace(result);
					break;
				case Constant.KIND_BODY:
					skin.setBody(result);
					break;
				default:
					break;
				}
				skin.setTime(new Date());
				Log.w("SkinBean", skin.toString());
				// The raw reading is stored before the percentage conversion, so the database
				// holds device values rather than percentages.
				TelraRaApplication.getSkinBeanDao().insert(skin);

				// convert the raw reading into a percentage for display
				result = (int) (((4410.4 - result) / 2259.8) * 100);
				// For a raw value of 3280, the line above gives (1130.4 / 2259.8) * 100 ≈ 50.02,
				// which truncates to 50. Accepted values from 2560 to 4410 map to percentages from
				// 81 down to 0. The message carries the area in what and the percentage in arg1.
				Message msg = mHandler.obtainMessage(clickKind, result, 0);

				mHandler.sendMessage(msg);
			} catch (Exception e) {
				// A non-String payload, an unparsable string or a failure while storing all end
				// here, with the same message as an out-of-range value.
				mHandler.obtainMessage(INVALIDDATA, clickKind, 0).sendToTarget();
			}
			// Runs after a stored reading and after an exception, but not after the out-of-range
			// return above.
			mApplication.setNotification("0000ffa4-0000-1000-8000-00805f9b34fb", false);
		}
	}

	@Override
	public void onRead(int characteristicId, Object object) {
		switch (characteristicId) {
		case TelraRaApplication.TYPE_FHP:
			handleSkinData(object);
			break;

		default:
			break;
		}

	}

	/**
	 * A disconnect changes nothing on screen, so a running spinner and a set testFlag stay as they
	 * are.
	 */
	@Override
	public void onDisconnect() {
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the parent teardown so the application stops calling onRead on this
		// activity.
		mApplication.removeListener(this);
		super.onDestroy();
	}
	
	/**
	 * Built in a field initializer with the no-argument constructor, so it is bound to the looper
	 * of the thread that constructs the activity. That is where handleMessage safely touches the
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int result;
			// what is either an area kind, which comes with a percentage in arg1, or INVALIDDATA,
			// which comes with an area kind in arg1.
			switch (msg.what) {
			case Constant.KIND_NOSE:
				noseLoadImage.clearAnimation();
				noseLoadImage.setVisibility(View.GONE);
				// Shows the whole-number percentage. The ring below is set to the same value.
				nosePerenctText.setText(new StringBuilder(String.valueOf(msg.arg1)).toString());
				nosePerenctText.setVisibility(View.VISIBLE);
				noseUnitText.setVisibility(View.VISIBLE);
				// The ring gets the same percentage as the text.
				noseProgress.setMainProgress(msg.arg1);
				noseProgress.setVisibility(View.VISIBLE);
				noseAgainImage.setVisibility(View.VISIBLE);
				
				// For a percentage of 50 the level is 2, which selects the third prompt string,
				// colour and background.
				result = getResultLevel(msg.arg1);
				noseLevelText.setText(skinStrings[result]);
				noseLevelText.setTextColor(getResources().getColor(colors[result]));
				// Replaces the plain area image with the level background until the next test
				// restores it.
				noseImage.setBackgroundResource(bgs[result]);
			
				break;
			case Constant.KIND_FORHEAD:
			
				forheadLoadImage.clearAnimation();
				forheadLoadImage.setVisibility(View.GONE);
				forheadPerenctText.setText(new StringBuilder(String.valueOf(msg.arg1)).toString());
				forheadPerenctText.setVisibility(View.VISIBLE);
				forheadUnitText.setVisibility(View.VISIBLE);
				forheadProgress.setMainProgress(msg.arg1);
				forheadProgress.setVisibility(View.VISIBLE);
				// Showing the retest image is what stops later taps on the area image from
				// starting a test.
				foreheadAgainImage.setVisibility(View.VISIBLE);
				
				result = getResultLevel(msg.arg1);
				forheadLevelText.setText(skinStrings[result]);
				forheadLevelText.setTextColor(getResources().getColor(colors[result]));
				forheadImage.setBackgroundResource(bgs[result]);
			
				break;
			case Constant.KIND_FACE:
			
				faceLoadImage.clearAnimation();
				faceLoadImage.setVisibility(View.GONE);
				facePerenctText.setText(new StringBuilder(String.valueOf(msg.arg1)).toString());
				facePerenctText.setVisibility(View.VISIBLE);
				faceUnitText.setVisibility(View.VISIBLE);
				faceProgress.setMainProgress(msg.arg1);
				faceProgress.setVisibility(View.VISIBLE);
				faceAgainImage.setVisibility(View.VISIBLE);
				
				result = getResultLevel(msg.arg1);
				faceLevelText.setText(skinStrings[result]);
				faceLevelText.setTextColor(getResources().getColor(colors[result]));
				faceImage.setBackgroundResource(bgs[result]);
			
				break;
			case Constant.KIND_BODY:
			
				bodyLoadImage.clearAnimation();
				bodyLoadImage.setVisibility(View.GONE);
				bodyPerenctText.setText(new StringBuilder(String.valueOf(msg.arg1)).toString());
				bodyPerenctText.setVisibility(View.VISIBLE);
				bodyUnitText.setVisibility(View.VISIBLE);
				bodyProgress.setMainProgress(msg.arg1);
				bodyProgress.setVisibility(View.VISIBLE);
				bodyAgainImage.setVisibility(View.VISIBLE);
				
				result = getResultLevel(msg.arg1);
				bodyLevelText.setText(skinStrings[result]);
				bodyLevelText.setTextColor(getResources().getColor(colors[result]));
				bodyImage.setBackgroundResource(bgs[result]);

				break;
			// Only stops the spinner. The result views and retest image stay hidden from the
			// click, so a plain tap on the area can start a new test now that testFlag is cleared.
			case INVALIDDATA:
				switch (msg.arg1) {
				case Constant.KIND_NOSE:			
					noseLoadImage.clearAnimation();
					noseLoadImage.setVisibility(View.GONE);	
					break;
				case Constant.KIND_FORHEAD:			
					forheadLoadImage.clearAnimation();
					forheadLoadImage.setVisibility(View.GONE);	
					break;
				case Constant.KIND_FACE:			
					faceLoadImage.clearAnimation();
					faceLoadImage.setVisibility(View.GONE);	
					break;
				case Constant.KIND_BODY:			
					bodyLoadImage.clearAnimation();
					bodyLoadImage.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// The same toast appears for out-of-range values and for unparsable payloads.
				Toast.makeText(SkinTestActivity.this, "未正确接触皮肤", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Maps a percentage to a level from 0 to 4. Percentages from handleSkinData run from 0 to 81,
	 * so each level is reachable.
	 */
	private int getResultLevel(int result) {
		int level = 0;
		// Below 35 gives 0, 35 to 39 gives 1, 40 to 54 gives 2, 55 to 64 gives 3, and 65 or more
		// gives 4. For example, 81 gives 4 and 38 gives 1.
		if (result < 35) {
			level = 0;
		}else if (result >= 35 && result < 40) {
			level = 1;
		}else if (result >= 40 && result < 55) {
			level = 2;
		}else if (result >= 55 && result < 65) {
			level = 3;
		}else {
			level = 4;
		}
		return level;
		
	}
}
