/*
 * Shows a user's skin measurements as line charts that page by day, week, month or year, each
 * period in its own ViewPager whose adapter is a MyViewPager spanning the earliest stored date to
 * now. Choosing a period in the radio group shows its pager, builds its adapter the first time,
 * and about 100 ms later hands that adapter five inflated chart views, the checkbox flags and its
 * current page. Loaded data comes back through onDataLoaded, is posted to the handler, and is
 * drawn there as four series with x labels sized for the period. Shared state is the active type,
 * the four flags in checks, and startDate and endDate, which onCreate must set before any adapter
 * is made.
 */
package com.telrara.skintest;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.XLabels;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.QueryFactory;
import com.telrara.util.BitmapUtil;
import com.telrara.util.MeasureUtil;
import com.telrara.util.PigUtil;
import com.telrara.util.Utils;
import com.telrara.view.AsyncImageLoader;
import com.telrara.view.MyViewPager;
import com.telrara.view.SmartBarLineChartBase;
import com.telrara.view.SmartLineChart;
import com.telrara.view.SmartLineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The three interfaces serve the arrow buttons, caption updates on page change, and the adapters'
 * data callback.
 */
public class SkinDetailPage extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, AsyncImageLoader.DataCallback {

	/**
	 * These values also go to each adapter as its period and come back as the type in onDataLoaded
	 * and as Message.what in the handler, which picks the x axis from them.
	 */
	private static final int TYPE_WEEK = 1;
	private static final int TYPE_MONTH = 2;
	private static final int TYPE_YEAR = 3;
	private static final int TYPE_DAY = 4;

	private View mTitleBar = null;
	/**
	 * Selects which pager the arrows move and which caption onPageSelected writes; the radio
	 * listener sets it on every switch.
	 */
	private int type = TYPE_DAY;
	private ViewPager pager = null;
	private ViewPager weekPager = null;
	private ViewPager monthPager = null;
	private ViewPager yearPager = null;
	private RadioGroup mWidgetDate = null;
	private View mWidgetDirection = null;
	private TextView mWidgetContent = null;
	private ScrollView mScrollview = null;
	private TextView mTips = null;
	private int position = 0;
	private Date startDate = null;
	private Date positionDate = null;
	/**
	 * Each flag stays true until its pager's adapter is built, so going back to a period reuses
	 * the adapter and keeps its page.
	 */
	private boolean isDay = true;
	private boolean isWeek = true;
	private boolean isMonth = true;
	private boolean isYear = true;
	private Date endDate = null;
	/**
	 * Set only by the delayed default selection in onCreate; the day adapter is built only while
	 * this is true, so the day pager is created by that first automatic selection.
	 */
	private boolean isDayChecked = false;
	
	/**
	 * 皮肤评估等级
	 */
	private int level_skin = 1;

	/**
	 * Averages every positive value in the four series, skipping index 0 of each series, and
	 * returns 0 when none is positive. For example, series 5, 10, 0, 20 and 7, 30 contribute 10,
	 * 20 and 30, so the result is 20. Empty series add nothing.
	 */
	private float calcSkin(ArrayList<Entry>[] yVals1) {
		float value = 0;
		int num = 0;

		for (ArrayList<Entry> entryList : yVals1) {
			int temp = entryList.size();
			for (int i = 1; i < temp; i++) {
				float dd = entryList.get(i).getVal();
				if(dd > 0){
					num++;
					value += dd;
				}
			}
		}
		
		if(num == 0){
			value = 0;
		}else{
			value = value / num;
		}
		
		return value;
	}
	
	ArrayList<LineDataSet> dataList = new ArrayList<LineDataSet>(4);
	/**
	 * One flag per series, in the order forehead, nose, face, body as mapped in show; all start
	 * true to match the checkboxes set checked in onCreate.
	 */
	private boolean[] checks = { true, true, true, true };

	/**
	 * Builds chart data from the four loaded series with x labels for the period, count being the
	 * label total. Day gives 0, 2, 4 and so on, week gives the seven weekday names starting from
	 * Sunday, year gives 1 to count. yVals1 must hold at least four series; each becomes one
	 * dataset in the same order as checks.
	 */
	private LineData setData1(int type, int count,ArrayList<Entry>[] yVals1, int days) {
		int[] mColors = new int[] { -16711936, -4223003, -30559, -10952458 };

		ArrayList<String> xVals = new ArrayList<String>();
		

		if (type == TYPE_DAY) {
			for (int i = 0; i < count; i++) {
				xVals.add(i * 2 + "");
			}
		}else if(type == TYPE_WEEK){
			xVals.add("日");
			xVals.add("一");
			xVals.add("二");
			xVals.add("三");
			xVals.add("四");
			xVals.add("五");
			xVals.add("六");
		}else if(type == TYPE_MONTH){
			// With count 11 and a 31-day month this yields 0, 3 up to 27 and then 31, eleven
			// labels whose last one is the month's length.
			for (int i = 0; i < count - 1; i++) {
				xVals.add(i * 3 + "");	// 0日 3日 6日 ...
			}
			xVals.add(days + "");	// month : x day
		}else if(type == TYPE_YEAR){
			for (int i = 0; i < count; i++) {
				xVals.add(i + 1 + "");
			}
		}

		ArrayList<LineDataSet> currentDataList = new ArrayList<LineDataSet>(4);

		for (int z = 0; z < 4; z++) {
			ArrayList<Entry> values = yVals1[z];
			SmartLineDataSet set1 = new SmartLineDataSet(values, "DataSet "
					+ (z + 1));
			set1.enableDashedLine(10, 0, 0);
			set1.setLineWidth(2f);
			set1.setFillColor(0x5AFF00);
			set1.setCircleSize(3f);
			set1.setCircleColor(Color.WHITE);
			set1.setFillAlpha(33);
			set1.setDrawFilled(true);
			set1.setEnabled(true);

			// z runs 0 to 3, so each series gets its own one of the four colors.
			int color = mColors[z % mColors.length];

			set1.setColor(color);
			currentDataList.add(set1);
		}

		// The limit line at 60 ends up solid, as the dashed setting is switched off right after
		// being set.
		LimitLine ll1 = new LimitLine(60f);
		ll1.setLineWidth(4f);
		ll1.enableDashedLine(10f, 10f, 0f);
		ll1.disableDashedLine();

		LineData data = new LineData(xVals, currentDataList);
		data.addLimitLine(ll1);
		
		return data;
	}

	/**
	 * Applies the shared chart styling: transparent background, white axis labels, a dashed grid,
	 * only the bottom border, no legend, no highlight, and no drag or scale. It also loads 13
	 * points of random data from getData and starts a 2.5 second X animation; the handler calls
	 * this before replacing the data with setData1, so the styling is reapplied on each load.
	 */
	private void refresh(SmartLineChart mChart) {

		int dp_12 = (int) com.github.mikephil.charting.utils.Utils
				.convertDpToPixel(12);
		mChart.setYLabelBase(new float[] { 0f, 100f, 10f });

		mChart.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		mChart.setDrawYValues(false);

		mChart.getPaint(SmartBarLineChartBase.PAINT_GRID_BACKGROUND).setColor(
				getResources().getColor(R.color.transparent));
		mChart.getPaint(SmartBarLineChartBase.PAINT_XLABEL).setColor(
				getResources().getColor(R.color.white));
		mChart.getPaint(SmartBarLineChartBase.PAINT_YLABEL).setColor(
				getResources().getColor(R.color.white));

		Paint paint = mChart.getPaint(SmartBarLineChartBase.PAINT_GRID);
		paint.setColor(0xAAFFFFFF);
		float dp = com.github.mikephil.charting.utils.Utils
				.convertDpToPixel(4);
		// Dash and gap are each 4 dp, so grid lines alternate equal drawn and blank runs.
		PathEffect effects = new DashPathEffect(new float[] { dp, dp }, 1);
		paint.setPathEffect(effects);
		
		mChart.setEndPointer(new int[] { 0xFF90EC46, Color.WHITE },
				new float[] { 5f, 2.5f });
		mChart.setLimitPointer(new int[] { 0xffff0000, 0xffff0000 },
				new float[] { 3f, 1.5f });
		mChart.setDrawLegend(false);
		mChart.setDrawVerticalGrid(false);
		mChart.setDrawBorder(false);
		mChart.setBorderPositions(new SmartBarLineChartBase.BorderPosition[] { SmartBarLineChartBase.BorderPosition.BOTTOM });

		mChart.setXLabelPosition(XLabels.XLabelPosition.BOTTOM);
		mChart.setUnit(" "+getString(R.string.env_th_h_unit));
		
		mChart.setDescription("");
		
		mChart.setNoDataTextDescription("You need to provide data for the chart.");

		mChart.setHighlightEnabled(false);

		// enable touch gestures
		mChart.setTouchEnabled(true);

		mChart.setDragScaleEnabled(false);
		// getData draws four series of 13 random values in [0, 100), matching the 0 to 100 Y base
		// set above.
		mChart.setData(getData(13, 100));
		mChart.setStartAtZero(true);
		mChart.setLimitLineEnabled(false);

		mChart.animateX(2500);
		mChart.invalidate();
	}

	/**
	 * Same dataset styling as setData1, but values come from Math.random scaled to [0, range) and
	 * x labels run 0, 2, 4 up to 2 × (count − 1), which is 24 for 13 points.
	 */
	private LineData getData(int count, float range) {
		int[] mColors = new int[] { -16711936, -4223003, -30559, -10952458 };

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			xVals.add(i * 2 + "");
		}

		ArrayList<LineDataSet> currentDataList = new ArrayList<LineDataSet>(4);

		for (int z = 0; z < 4; z++) {
			ArrayList<Entry> values = new ArrayList<Entry>();
			for (int i = 0; i < count; i++) {
				double val = (Math.random() * range);
				values.add(new Entry((float) val, i));
			}
			SmartLineDataSet set1 = new SmartLineDataSet(values, "DataSet "
					+ (z + 1));
			set1.enableDashedLine(10, 0, 0);
			set1.setLineWidth(2f);
			set1.setFillColor(0x5AFF00);
			set1.setCircleSize(3f);
			set1.setCircleColor(Color.WHITE);
			set1.setFillAlpha(33);
			set1.setDrawFilled(true);
			set1.setEnabled(true);

			int color = mColors[z % mColors.length];

			set1.setColor(color);
			currentDataList.add(set1);
		}

		LimitLine ll1 = new LimitLine(60f);
		ll1.setLineWidth(4f);
		ll1.enableDashedLine(10f, 10f, 0f);
		ll1.disableDashedLine();

		LineData data = new LineData(xVals, currentDataList);
		data.addLimitLine(ll1);
		return data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_skin_assessment);
		mTitleBar = findViewById(R.id.page_env_results_titlebar);

		MeasureUtil.loadWidthHeight(mTitleBar, 0, R.dimen.titlebar_height);

		// 背景图
		BitmapUtil.loadBackground(mTitleBar, R.drawable.title_bar_bg);

		// 返回按钮
		ImageView image = (ImageView) findViewById(R.id.titlebar_btn_left);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SkinDetailPage.this.finish();
			}
		});
		BitmapUtil.loadSrc(image, R.drawable.back);
		MeasureUtil.loadWidthHeight(image, R.dimen.titlebar_left_width,
				R.dimen.titlebar_left_width);

		TextView text = (TextView) findViewById(R.id.titlebar_txt_title);
		text.setTextSize(0, MeasureUtil.getWidthSize(this,
				R.dimen.titlebar_center_size));
		// TelraRaApplication.userInfo must already be set when this page opens, as its username is
		// read here without a check.
		text.setText(TelraRaApplication.userInfo.getUsername() + "的皮肤数据");

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.page_env_result_relative);
		
		pager = (ViewPager) findViewById(R.id.page_env_result_viewpager_day);
		weekPager = (ViewPager) findViewById(R.id.page_env_result_viewpager_week);
		monthPager = (ViewPager) findViewById(R.id.page_env_result_viewpager_mouth);
		yearPager = (ViewPager) findViewById(R.id.page_env_result_viewpager_year);
		
		mWidgetDate = (RadioGroup) findViewById(R.id.page_env_result_widgetDate);
		mWidgetDate.setOnCheckedChangeListener(mWidgetDateListener);
		
		mWidgetDirection = findViewById(R.id.page_env_result_widgetDirection);
		mScrollview = (ScrollView) findViewById(R.id.page_env_result_scroll);
		mTips = (TextView) findViewById(R.id.page_env_result_tips);

		MeasureUtil.loadWidthHeight(mWidgetDate, 0,
				R.dimen.widget_date_center_height);
		MeasureUtil.loadMargins(mWidgetDate, R.dimen.widget_date_leftMargin,
				R.dimen.widget_date_topMargin, R.dimen.widget_date_leftMargin,
				R.dimen.widget_date_bottomMargin);

		MeasureUtil.loadWidthHeight(mWidgetDirection, 0,
				R.dimen.widget_date_center_height);
		MeasureUtil.loadMargins(mWidgetDirection,
				R.dimen.widget_date_leftMargin, 0,
				R.dimen.widget_date_leftMargin,
				R.dimen.widget_date_bottomMargin);

		mWidgetContent = (TextView) mWidgetDirection
				.findViewById(R.id.widget_direction_content);

		View v = mWidgetDirection.findViewById(R.id.widget_direction_left);
		v.setOnClickListener(this);
		v = mWidgetDirection.findViewById(R.id.widget_direction_right);
		v.setOnClickListener(this);

		MeasureUtil.loadWidthHeight(mWidgetContent,
				R.dimen.widget_date_center_width, 0);

		MeasureUtil.loadWidthHeight(layout, 0, R.dimen.skin_chart_height);
		
		// checkgroup
		View checkGroup = findViewById(R.id.page_env_result_checkgroup);
		MeasureUtil.loadWidthHeight(checkGroup, 0,
				R.dimen.skin_checkgroup_height);
		MeasureUtil.loadMargins(checkGroup, 0,
				R.dimen.skin_checkgroup_topmargin, 0, 0);
		// 前额
		CheckBox check = (CheckBox) checkGroup.findViewById(R.id.skin_forehead);
		MeasureUtil.loadWidthHeight(check, R.dimen.skin_checks_width,
				R.dimen.skin_checks_height);
		// The checked state is set before the listener is attached, so this setup does not call
		// show.
		check.setChecked(true);
		check.setOnCheckedChangeListener(mCheckedListener);
		// 鼻头
		check = (CheckBox) checkGroup.findViewById(R.id.skin_nose);
		MeasureUtil.loadWidthHeight(check, R.dimen.skin_checks_width,
				R.dimen.skin_checks_height);
		check.setChecked(true);
		check.setOnCheckedChangeListener(mCheckedListener);
		// 脸颊
		check = (CheckBox) checkGroup.findViewById(R.id.skin_face);
		MeasureUtil.loadWidthHeight(check, R.dimen.skin_checks_width,
				R.dimen.skin_checks_height);
		check.setChecked(true);
		check.setOnCheckedChangeListener(mCheckedListener);
		
		// 身体
		check = (CheckBox) checkGroup.findViewById(R.id.skin_body);
		MeasureUtil.loadWidthHeight(check, R.dimen.skin_checks_width,
				R.dimen.skin_checks_height);
		check.setChecked(true);
		check.setOnCheckedChangeListener(mCheckedListener);
		
		// The "time" extra is in milliseconds since the epoch; when it is absent the current time
		// is used, so positionDate is never null here.
		positionDate = new Date(getIntent().getLongExtra("time", new Date()
				.getTime()));
		// The earliest stored date, at its midnight, sets the first page of every pager. The day
		// page index is counted in whole days from this date.
		startDate = TelraRaApplication.getSkinBeanDao().queryMinDate(
				QueryFactory.createSqlMin(QueryFactory.SKIN));
		startDate = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate());
		// endDate is the moment the page opens; every adapter spans startDate to it.
		endDate = new Date();

		// 设定默认选项
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// isDayChecked must be true before check() runs, because the radio listener fires
				// during that call and only then builds the day adapter.
				isDayChecked = true;
				mWidgetDate.check(R.id.widget_date_day);
			}
		}, 100);

	}

	public void refresh(Object object) {

	}

	public Date getDate() {
		return null;
	}

	@Override
	public void onClick(View v) {

		ViewPager mPager = null;
		if (type == TYPE_DAY) {
			mPager = pager;
		} else if (type == TYPE_MONTH) {
			mPager = monthPager;
		} else if (type == TYPE_WEEK) {
			mPager = weekPager;
		} else if (type == TYPE_YEAR) {
			mPager = yearPager;
		}

		// 当前居中位置
		int num = mPager.getCurrentItem();
		// Left stops at page 0; right asks for the next page, and ViewPager clamps that to the
		// last page.
		if (v.getId() == R.id.widget_direction_left) {
			mPager.setCurrentItem(num > 0 ? num - 1 : 0, true);
		} else {
			mPager.setCurrentItem(num + 1, true);
		}
	}

	/**
	 * Records the changed checkbox in checks and pushes the whole array to every adapter already
	 * built. Until the day pager has child views, neither checks nor any adapter changes. The
	 * array is also applied to each chart the handler draws, so charts loaded later follow it too.
	 */
	private void show(int id, boolean isChecked) {
		if (pager != null && pager.getChildCount() > 0) {
			if (isChecked) {
				switch (id) {
				case R.id.skin_forehead:
					checks[0] = true;
					break;
				case R.id.skin_nose:
					checks[1] = true;
					break;
				case R.id.skin_face:
					checks[2] = true;
					break;
				case R.id.skin_body:
					checks[3] = true;
					break;
				default:
					break;
				}
			} else {
				switch (id) {
				case R.id.skin_forehead:
					checks[0] = false;
					break;
				case R.id.skin_nose:
					checks[1] = false;
					break;
				case R.id.skin_face:
					checks[2] = false;
					break;
				case R.id.skin_body:
					checks[3] = false;
					break;
				default:
					break;
				}
			}
			((MyViewPager) pager.getAdapter()).refresh(checks);
			// The week, month and year adapters exist only after their period was first chosen,
			// hence the null checks.
			MyViewPager week = (MyViewPager) weekPager.getAdapter();
			if(week != null){
				week.refresh(checks);
			}
			MyViewPager mounth = (MyViewPager) monthPager.getAdapter();
			if(mounth != null){
				mounth.refresh(checks);
			}
			MyViewPager year = (MyViewPager) yearPager.getAdapter();
			if(year != null){
				year.refresh(checks);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Updates the date caption for the page just selected in the active pager. Week and month use
	 * zero-based getMonth plus 1 and getYear plus 1900, so a Date in March 2024 shows 2024 and 3.
	 * Week numbers and their week-based year come from the default Calendar's locale rules.
	 */
	@Override
	public void onPageSelected(int index) {
		if (type == TYPE_DAY) {
			MyViewPager adpater = (MyViewPager) pager.getAdapter();
			Date date = adpater.getItem(index);

			DateFormat format = new DateFormat();
			// android.text.format.DateFormat formats in the device time zone, with month and day
			// as two digits.
			mWidgetContent.setText(format.format("yyyy年    MM月    dd日", date));
		} else if (type == TYPE_MONTH) {
			MyViewPager adpater = (MyViewPager) monthPager.getAdapter();
			Date date = adpater.getItem(index);
			int year = date.getYear();
			int month = date.getMonth();
			String text = (year + 1900) + "年    " + (month + 1) + "月";
			mWidgetContent.setText(text);
			
		} else if (type == TYPE_WEEK) {
			MyViewPager adpater = (MyViewPager) weekPager.getAdapter();
			Date date = adpater.getItem(index);
			long time = date.getTime();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			int week = cal.get(Calendar.WEEK_OF_YEAR), month = cal.get(Calendar.MONTH);
			// The week's own year: late December in week 1 belongs to the next year, early January
			// in week 52 or 53 to the year before.
			int year = cal.get(Calendar.YEAR) + (week == 1 && month == Calendar.DECEMBER ? 1
					: week > 50 && month == Calendar.JANUARY ? -1 : 0);
			String text = year + "年    "
					+ week + "周";
			mWidgetContent.setText(text);
		} else if (type == TYPE_YEAR) {

			MyViewPager adpater = (MyViewPager) yearPager.getAdapter();
			Date date = adpater.getItem(index);
			mWidgetContent.setText((date.getYear() + 1900) + "年");
		}

	}

	/**
	 * Runs on each period choice: shows that period's pager, hides the other three, builds its
	 * adapter the first time, sets type, then writes the caption for the current page at once,
	 * since page changes only reach onPageSelected after the delayed setup registers this activity
	 * as listener.
	 */
	private RadioGroup.OnCheckedChangeListener mWidgetDateListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.widget_date_day:

				Utils.setVisiable(pager, View.VISIBLE);
				Utils.setVisiable(weekPager, View.GONE);
				Utils.setVisiable(monthPager, View.GONE);
				Utils.setVisiable(yearPager, View.GONE);

				if (isDay) {
					if(isDayChecked){
						isDayChecked = false;
						isDay = false;
						
						pager.setAdapter(new MyViewPager(startDate, endDate,
								TYPE_DAY, 3, SkinDetailPage.this,
								SkinDetailPage.this));
						Log.w("Pager", pager.getAdapter().getCount() + "");
						if (positionDate != null) {
							// The page index is the number of whole days between startDate and
							// positionDate on the local clock, so a daylight-saving change between
							// them does not move it. For example, 36 hours apart gives index 1.
							int position = (int) ((positionDate.getTime() - positionDate.getTimezoneOffset() * 60000L
									- startDate.getTime() + startDate.getTimezoneOffset() * 60000L) / (1000 * 60 * 60 * 24));
							// An index past the adapter's count is clamped by ViewPager to the
							// last page.
							pager.setCurrentItem(position);
							// Chart views, then flags, then the current position are handed to the
							// adapter in that order, and only after that does this activity start
							// receiving page changes.
							handler.postDelayed(new Runnable() {
							
								@Override
								public void run() {
									LayoutInflater inflater = LayoutInflater.from(SkinDetailPage.this);
									List<View> views = new ArrayList<View>(5);
									for (int i = 0; i < 5; i++) {
										views.add(getChart(inflater));
									}
									MyViewPager aadapter = (MyViewPager) pager
											.getAdapter();
									aadapter.refresh(views);
									aadapter.refresh(
											checks);
									aadapter.refresh(pager.getCurrentItem());
									pager.setOnPageChangeListener(SkinDetailPage.this);
								}
							}, 100);
						}
					}
				}
				type = TYPE_DAY;
				onPageSelected(pager.getCurrentItem());
				break;
			case R.id.widget_date_week:

				Utils.setVisiable(weekPager, View.VISIBLE);

				Utils.setVisiable(pager, View.GONE);
				Utils.setVisiable(monthPager, View.GONE);
				Utils.setVisiable(yearPager, View.GONE);
				if (isWeek) {
					isWeek = false;
					weekPager.setAdapter(new MyViewPager(startDate, endDate,
							TYPE_WEEK, 3, SkinDetailPage.this,
							SkinDetailPage.this));
					// The week pager opens on its last page rather than on a computed date.
					weekPager.setCurrentItem(weekPager.getAdapter().getCount()-1);
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							LayoutInflater inflater = LayoutInflater.from(SkinDetailPage.this);
							List<View> views = new ArrayList<View>(5);
							for (int i = 0; i < 5; i++) {
								views.add(getChart(inflater));
							}
							MyViewPager aadapter = (MyViewPager) weekPager
									.getAdapter();
							aadapter.refresh(views);
							aadapter.refresh(
									checks);
							aadapter.refresh(weekPager.getCurrentItem());
							weekPager.setOnPageChangeListener(SkinDetailPage.this);
						}
					}, 100);
					
				}
				type = TYPE_WEEK;
				onPageSelected(weekPager.getCurrentItem());
				break;
			case R.id.widget_date_month:

				Utils.setVisiable(monthPager, View.VISIBLE);

				Utils.setVisiable(weekPager, View.GONE);
				Utils.setVisiable(pager, View.GONE);
				Utils.setVisiable(yearPager, View.GONE);
				if (isMonth) {
					isMonth = false;
					monthPager.setAdapter(new MyViewPager(startDate, endDate,
							TYPE_MONTH, 3, SkinDetailPage.this,
							SkinDetailPage.this));

					// As with weeks, the month pager opens on its last page.
					monthPager.setCurrentItem(monthPager.getAdapter().getCount()-1);
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							LayoutInflater inflater = LayoutInflater.from(SkinDetailPage.this);
							List<View> views = new ArrayList<View>(5);
							for (int i = 0; i < 5; i++) {
								views.add(getChart(inflater));
							}
							MyViewPager aadapter = (MyViewPager) monthPager
									.getAdapter();
							aadapter.refresh(views);
							aadapter.refresh(
									checks);
							aadapter.refresh(monthPager.getCurrentItem());
							monthPager.setOnPageChangeListener(SkinDetailPage.this);
						}
					}, 100);
					
				}
				
				type = TYPE_MONTH;
				onPageSelected(monthPager.getCurrentItem());
				break;
			case R.id.widget_date_year:

				Utils.setVisiable(yearPager, View.VISIBLE);

				Utils.setVisiable(weekPager, View.GONE);
				Utils.setVisiable(monthPager, View.GONE);
				Utils.setVisiable(pager, View.GONE);
				if (isYear) {
					isYear = false;
					yearPager.setAdapter(new MyViewPager(startDate, endDate,
							TYPE_YEAR, 3, SkinDetailPage.this,
							SkinDetailPage.this));
					
					yearPager.setCurrentItem(yearPager.getAdapter().getCount()-1);
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							LayoutInflater inflater = LayoutInflater.from(SkinDetailPage.this);
							List<View> views = new ArrayList<View>(5);
							for (int i = 0; i < 5; i++) {
								views.add(getChart(inflater));
							}
							MyViewPager aadapter = (MyViewPager) yearPager
									.getAdapter();
							aadapter.refresh(views);
							aadapter.refresh(
									checks);
							aadapter.refresh(yearPager.getCurrentItem());
							yearPager.setOnPageChangeListener(SkinDetailPage.this);
						}
					}, 100);
					
				}
				
				type = TYPE_YEAR;
				onPageSelected(yearPager.getCurrentItem());
				break;
			default:
				break;
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton check, boolean isChecked) {
			int id = check.getId();
			show(id, isChecked);
		}

	};
	
	/**
	 * Inflates one chart page with no parent, so the XML layout params are dropped and
	 * MATCH_PARENT on both axes is set here instead; refresh styles the chart and fills it with
	 * random data until the handler replaces it.
	 */
	private View getChart(LayoutInflater inflater) {
		View view = inflater
				.inflate(R.layout.block_linechart, null);

		SmartLineChart mChart = (SmartLineChart) view
				.findViewById(R.id.env_emr_chart);
		MeasureUtil.loadWidthHeight(mChart, 0,
				R.dimen.env_result_emr_chart_height);

		refresh(mChart);
		mChart.invalidate();
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}
	
	@Override
	public void onDataLoaded(View view, List<List<Entry>> entrys, int type) {
		// The type and the view-and-entries pair travel as what and obj of a message, so the chart
		// is rebuilt on the handler's thread, the main thread on which this activity was created.
		handler.obtainMessage(type, new Object[] { view, entrys }).sendToTarget();
	}
	
	/**
	 * Each message carries a page view and its series; view.getId() is read as that page's adapter
	 * position.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Object object = msg.obj;
			if (object != null) {
				Object[] objects = (Object[]) object;
				View view = (View) objects[0];
				@SuppressWarnings("unchecked")
				List<List<Entry>> temps = (List<List<Entry>>) objects[1];
				// Copies the first four lists into new ArrayLists, as calcSkin and setData1 take
				// an array of ArrayList; temps must hold at least four lists.
				ArrayList<Entry>[] lists = new ArrayList[4];
				ArrayList<Entry> tempList = new ArrayList<Entry>();
				tempList.addAll(temps.get(0));
				lists[0] = tempList;
				tempList = new ArrayList<Entry>();
				tempList.addAll(temps.get(1));
				lists[1] = tempList;
				tempList = new ArrayList<Entry>();
				tempList.addAll(temps.get(2));
				lists[2] = tempList;
				tempList = new ArrayList<Entry>();
				tempList.addAll(temps.get(3));
				lists[3] = tempList;

				// number is the x label count for setData1; days is used only for months, so other
				// periods pass 0.
				int number =0;
				int days=0;
				// For a day page, the view id is used as the adapter position. The skin level is
				// recomputed only when that page's date is today's.
				if (msg.what == TYPE_DAY) {
					number = 13;
					Date date = ((MyViewPager) pager.getAdapter())
							.getItem(view.getId());
					Date today = new Date();
					if (date != null && date.getDate() == today.getDate()
							&& date.getMonth() == today.getMonth() && date.getYear() == today.getYear()) {
						level_skin = PigUtil.getSkinLevel(calcSkin(lists),
								SkinDetailPage.this);
					}
				} else if (msg.what == TYPE_WEEK) {
					number = 7;

				} else if(msg.what == TYPE_MONTH){
					number = 11;
					
					
					Calendar dar = Calendar.getInstance();
					dar.setTime(((MyViewPager) monthPager.getAdapter())
							.getItem(view.getId()));
					// getActualMaximum gives the length of that page's month, for example 29 for
					// February 2024, which becomes the last month label.
					days = dar.getActualMaximum(Calendar.DAY_OF_MONTH);
					
				} else if(msg.what == TYPE_YEAR){
					number = 12;
				}
				
				SmartLineChart mChart = (SmartLineChart) view
						.findViewById(R.id.env_emr_chart);
				MeasureUtil.loadWidthHeight(mChart, 0,
						R.dimen.env_result_emr_chart_height);

				refresh(mChart);
				mChart.setData(setData1(msg.what, number,lists, days));
				// setData1 always builds four datasets in checks order, so j indexes them directly
				// and the current checkbox state shows or hides each series.
				for (int j = 0; j < checks.length; j++) {
					SmartLineDataSet set = (SmartLineDataSet) mChart
							.getDataCurrent().getDataSets().get(j);
					set.setEnabled(checks[j]);
				}
				mChart.invalidate();
			}
		}

	};

}
