/*
 * Shows a magnetic-field result screen where a radio group picks day, week, month or year, and
 * each period has its own ViewPager of line charts. refresh(Object) stores the start and position
 * dates, fills the level text and tips web view, then checks the day button. That check drives
 * onCheckedChanged, which builds the chosen pager's MyViewPager adapter the first time, fills it
 * with five reusable chart views after a short delay and sets the period label through
 * onPageSelected. Chart series arrive through onDataLoaded, are posted to the handler with the
 * period type as the message code, and are drawn with setData1. The type field and the four
 * first-use flags are the state these steps share.
 */
package com.telrara.module.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.XLabels;
import com.telrara.R;
import com.telrara.data.dao.CeBean;
import com.telrara.util.MeasureUtil;
import com.telrara.util.PigUtil;
import com.telrara.view.AsyncImageLoader;
import com.telrara.view.MyViewPager;
import com.telrara.view.SmartBarLineChartBase;
import com.telrara.view.SmartLineChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 单次磁场监测结果
 * 
 */
public class EmrPage extends AbsFragment implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, ViewPager.OnPageChangeListener, AsyncImageLoader.DataCallback {

	/**
	 * These values are passed to MyViewPager as its mode, come back from the loader as
	 * onDataLoaded's type and are used as Message.what in the handler, so a message code of 0
	 * matches none of them.
	 */
	private static final int TYPE_DAY = 4;
	private static final int TYPE_WEEK = 1;
	private static final int TYPE_MONTH = 2;
	private static final int TYPE_YEAR = 3;
	/**
	 * Holds the period currently on screen; onClick and onPageSelected read it to pick which pager
	 * to use, and only onCheckedChanged sets it.
	 */
	private int type = TYPE_DAY;

	private TextView mWidgetContent = null;
	/**
	 * Only one of these four pagers is visible at a time; onCheckedChanged sets the others to
	 * GONE.
	 */
	private ViewPager pager = null,  weekPager =null,monthPager =null,yearPager=null;
	private RadioGroup mWidgetDate = null;
	private View mWidgetDirection = null;
	private ScrollView mScrollview = null;
	private TextView mTips = null;
	private MyWebView mWebView = null;
	private int position = 0;
	private Date startDate = null, positionDate = null;
	/**
	 * Each flag stays true until its pager's adapter is first created, so later switches back to
	 * that period keep the existing adapter and current page.
	 */
	private boolean isDay = true,isWeek=true,isMonth=true,isYear=true;
	private Date endDate = null;
	private View mDetails = null;
	/**
	 * Level from the most recent setEmrText, used both for the tips address and for the extra sent
	 * to TipActivity; it is 0 until setEmrText has run with data.
	 */
	private int level_M;

	/**
	 * Styles a chart with a transparent background, white labels, dashed grid and no touch input;
	 * getChart calls it on a new chart and the handler calls it again before each data set, which
	 * restarts the animation.
	 */
	private void refresh(SmartLineChart mChart) {
		int padding = (int) Utils.convertDpToPixel(12);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mChart
				.getLayoutParams();
		params.bottomMargin = padding;
		params.leftMargin = padding;
		// The top margin is minus twice the padding, so with 12 dp the chart is pulled up by 24
		// dp.
		params.topMargin = padding * -2;

		mChart.setYLabelBase(new float[] { 0.0f, 4f, 0.5f });

		// 透明
		mChart.setBackgroundColor(getResources().getColor(R.color.transparent));

		mChart.setDrawYValues(false);
		mChart.getPaint(SmartBarLineChartBase.PAINT_GRID_BACKGROUND).setColor(
				getResources().getColor(R.color.transparent));
		mChart.getPaint(SmartBarLineChartBase.PAINT_XLABEL).setColor(getResources().getColor(R.color.white));
		mChart.getPaint(SmartBarLineChartBase.PAINT_YLABEL).setColor(getResources().getColor(R.color.white));

		// 内部线条
		Paint paint2 = mChart.getPaint(SmartBarLineChartBase.PAINT_GRID);
		paint2.setColor(0xaaffffff);
		float dimen = Utils.convertDpToPixel(4f);
		// Dashes and gaps are each 4 dp long, with a phase of 1.
		PathEffect effect = new DashPathEffect(new float[] { dimen, dimen }, 1);
		paint2.setPathEffect(effect);

		mChart.setEndPointer(new int[] { 0xff90ec46, 0xffffffff }, new float[] {
				5f, 2.5f });
		mChart.setLimitPointer(new int[] { 0xffff0000, 0xffff0000 },
				new float[] { 3f, 1.5f });

		mChart.setDrawLegend(false);
		mChart.setDrawVerticalGrid(false);
		mChart.setDrawBorder(false);
		mChart.setBorderPositions(new SmartBarLineChartBase.BorderPosition[] { SmartBarLineChartBase.BorderPosition.BOTTOM });
		mChart.setXLabelPosition(XLabels.XLabelPosition.BOTTOM);

		mChart.setUnit(" V");
		mChart.setDescription("");
		mChart.setNoDataTextDescription("You need to provide data for the chart.");

		mChart.setHighlightEnabled(false);
		mChart.setTouchEnabled(false);
		mChart.setDragScaleEnabled(false);
		mChart.setStartAtZero(true);
		mChart.setLimitLineEnabled(false);
		// Animates along x over 2500 ms; because the handler calls refresh before setData, every
		// data load replays this.
		mChart.animateX(2500);
	}

	/**
	 * Does nothing unless both the bean and the details view are non-null; it then stores the
	 * level and fills two text views from the prompts for the same emr value.
	 */
	private void setEmrText(CeBean first, View tips) {
		if (tips != null && first != null) {
			int level = PigUtil.getMagLevel(first.getEmr().intValue(), this);
			level_M = level;
			String[] prompts = PigUtil.getMagPrompts(first.getEmr().intValue(),
					getActivity());
			String content = getResources()
					.getString(R.string.env_emr_strong_level);
			TextView mWidget = (TextView) tips
					.findViewById(R.id.env_emr_detail_strong_level);
			// The level string is a template whose "@" is replaced by the second prompt, so
			// getMagPrompts must return at least two entries.
			mWidget.setText(content.replace("@", prompts[1]));
			mWidget = (TextView) tips.findViewById(R.id.env_emr_detail_desc);
			mWidget.setText(prompts[0]);
		}
	}

	/**
	 * Appends the level to a fixed tips address, so a call made before setEmrText has set level_M
	 * loads level 0.
	 */
	private void loadUrl(int level) {
		mWebView.loadUrl("http://api.tips.example/MUP008/Tips/TipTitle/type/mag-"
				+ level);
	}

	/**
	 * Builds count labels stepping by two and one random y value in [0, range) per label; for
	 * example count 3 gives labels "0", "2", "4".
	 */
	private LineData setData(int count, float range) {

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			xVals.add((i * 2) + "");
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < count; i++) {
			float mult = range;
			float val = (float) (Math.random() * mult);
			yVals.add(new Entry(val, i));
		}

		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
		// A 10 px dash with a 0 px gap draws as a solid line.
		set1.enableDashedLine(10f, 0f, 0f);
		set1.setLineWidth(2.0f);
		// The fill colour has no alpha byte; setFillAlpha below supplies alpha 0x21.
		set1.setFillColor(0x5aff00);
		set1.setCircleSize(3.0f);
		set1.setCircleColor(0xffffffff);
		set1.setFillAlpha(0x21);
		set1.setColor(0xff90ec46);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets
		set1.setDrawFilled(true);
		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		// Limit line at y = 3 with width 4; it is made dashed and then undashed, so it ends up
		// drawn solid.
		LimitLine ll1 = new LimitLine(3f);

		ll1.setLineWidth(4f);
		ll1.enableDashedLine(10f, 10f, 0f);
		ll1.disableDashedLine();

		data.addLimitLine(ll1);

		return data;
	}

	/**
	 * Builds x labels according to the period and plots the given entries unchanged, so each
	 * entry's x index must fall inside these labels; an unknown type gives no labels.
	 */
	private LineData setData1(int type, int count, List<Entry> list, int days) {

		ArrayList<String> xVals = new ArrayList<String>();
		if(type == TYPE_DAY){
			for (int i = 0; i < count; i++) {
				// The handler passes 13 for a day, giving labels 0, 2, ..., 24.
				xVals.add((i * 2) + "");
			}
		} else if(type == TYPE_WEEK) {
			// A week always gets these seven labels, starting from Sunday, and count is ignored.
			xVals.add("日");
			xVals.add("一");
			xVals.add("二");
			xVals.add("三");
			xVals.add("四");
			xVals.add("五");
			xVals.add("六");
		} else if(type == TYPE_MONTH){
			// The handler passes 11 for a month, giving 0, 3, ..., 27 and then the month's real
			// length, for example 31, as the last of 11 labels.
			for (int i = 0; i < count-1; i++) {
				xVals.add((i * 3) + "");
			}
			xVals.add(days+ "");
		} else if(type == TYPE_YEAR){
			for (int i = 0; i < count; i++) {
				// The handler passes 12 for a year, giving labels 1 to 12.
				xVals.add((i+1) + "");
			}
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();
		// Copies the entries into a new list, so the data set does not keep the caller's list
		// object, though it shares the same Entry objects.
		yVals.addAll(list);

		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
		set1.enableDashedLine(10f, 0f, 0f);
		set1.setLineWidth(2.0f);
		set1.setFillColor(0x5aff00);
		set1.setCircleSize(3.0f);
		set1.setCircleColor(0xffffffff);
		set1.setFillAlpha(0x21);
		set1.setColor(0xff90ec46);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets
		set1.setDrawFilled(true);
		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		LimitLine ll1 = new LimitLine(3f);

		ll1.setLineWidth(4f);
		ll1.enableDashedLine(10f, 10f, 0f);
		ll1.disableDashedLine();

		data.addLimitLine(ll1);

		return data;
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
	 * and chart views are updated there; msg.obj is the {view, series} array built in
	 * onDataLoaded.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Object object = msg.obj;
			if (object != null) {
				Object[] objs = (Object[]) object;
				View v = (View) objs[0];
				@SuppressWarnings("unchecked")
				List<List<Entry>> textures = (List<List<Entry>>) objs[1];
				int number = 0;
				int days = 0;
				// Each period fixes how many x labels setData1 produces: 13 for a day, 7 for a
				// week, 11 for a month and 12 for a year.
				if(msg.what == TYPE_DAY){
					number = 13;
				} else if(msg.what == TYPE_WEEK){
					number = 7;
				}else if(msg.what == TYPE_MONTH){
					number = 11;
					Calendar calendar = Calendar.getInstance();
					// The page view's id is used as the adapter item index, so it must equal the
					// page position for the right month to be found.
					Date item = ((MyViewPager)monthPager.getAdapter()).getItem(v.getId());
					calendar.setTime(item);
					// Gives the month's real length, for example 29 for February in a leap year,
					// and this becomes the final month label.
					days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				}else if(msg.what == TYPE_YEAR){
					number = 12;
				}
				// Only the fourth series is plotted, so the loader must deliver at least four
				// lists.
				List<Entry> third = textures.get(3);

				SmartLineChart mChart = (SmartLineChart) v
						.findViewById(R.id.env_emr_chart);
				refresh(mChart);
				// The cast means the loader must supply the series as an ArrayList.
				mChart.setData(setData1(msg.what,number, (ArrayList<Entry>) third,
						days));
				mChart.invalidate();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This empty message has a null obj, so handleMessage skips it.
		handler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every case shows one pager and hides the rest; the first time through, it creates an
		// adapter covering startDate to endDate, which refresh(Object) must have set beforehand.
		switch (checkedId) {
		case R.id.widget_date_day:
			com.telrara.util.Utils.setVisiable(pager, View.VISIBLE);
			com.telrara.util.Utils.setVisiable(weekPager,View.GONE);
			com.telrara.util.Utils.setVisiable(monthPager,View.GONE);
			com.telrara.util.Utils.setVisiable(yearPager,View.GONE);
			if (isDay) {
				isDay = false;
				pager.setAdapter(new MyViewPager(startDate, endDate,
						TYPE_DAY, 1, getActivity(), this));
				if (positionDate != null) {
					// Counts whole days from startDate with integer division, so positions 2.5
					// days apart give page 2.
					int position = (int) ((positionDate.getTime() - startDate
							.getTime()) / (1000 * 60 * 60 * 24));//一天的毫秒数
					pager.setCurrentItem(position);
				}
				// Runs 100 ms later on the handler, after this callback returns; it inflates five
				// chart views, gives them to the adapter and only then registers the page
				// listener.
				handler.postDelayed(new Runnable() {
					public void run() {
						LayoutInflater inflater = LayoutInflater
								.from(getActivity());
						List<View> views = new ArrayList<View>(5);
						for (int i = 0; i < 5; i++) {
							views.add(getChart(inflater));
						}
						MyViewPager adapter = (MyViewPager) pager
								.getAdapter();
						adapter.refresh(views);
						adapter.refresh(pager.getCurrentItem());
						pager.setOnPageChangeListener(EmrPage.this);
					};
				}, 100);
			}
			type = TYPE_DAY;
			// Called directly because pages selected before the listener was registered do not
			// reach this fragment, and a switch to an existing pager must still update the label.
			onPageSelected(pager.getCurrentItem());
			break;
		case R.id.widget_date_week:
			com.telrara.util.Utils.setVisiable(weekPager,View.VISIBLE);
			com.telrara.util.Utils.setVisiable(pager,View.GONE);
			com.telrara.util.Utils.setVisiable(monthPager,View.GONE);
			com.telrara.util.Utils.setVisiable(yearPager,View.GONE);
			Date date = startDate;
			if (isWeek) {
				isWeek = false;
				weekPager.setAdapter(new MyViewPager(startDate, endDate,
						TYPE_WEEK, 1, getActivity(), this));
				// Week, month and year open on their last page, while day opens on the page for
				// positionDate.
				weekPager.setCurrentItem(weekPager.getAdapter().getCount()-1);
				
				handler.postDelayed(new Runnable() {
					public void run() {
						LayoutInflater inflater = LayoutInflater
								.from(getActivity());
						List<View> views = new ArrayList<View>(5);
						for (int i = 0; i < 5; i++) {
							views.add(getChart(inflater));
						}
						MyViewPager adapter = (MyViewPager) weekPager
								.getAdapter();
						adapter.refresh(views);
						adapter.refresh(weekPager.getCurrentItem());
						weekPager.setOnPageChangeListener(EmrPage.this);
					};
				}, 100);
			}
			type = TYPE_WEEK;
			onPageSelected(weekPager.getCurrentItem());
			break;
		case R.id.widget_date_month:
			com.telrara.util.Utils.setVisiable(monthPager,View.VISIBLE);
			com.telrara.util.Utils.setVisiable(weekPager,View.GONE);
			com.telrara.util.Utils.setVisiable(pager,View.GONE);
			com.telrara.util.Utils.setVisiable(yearPager,View.GONE);
			if (isMonth) {
				isMonth = false;
				monthPager.setAdapter(new MyViewPager(startDate, endDate,
						TYPE_MONTH, 1, getActivity(), this));
				monthPager.setCurrentItem(monthPager.getAdapter().getCount()-1);
				
				handler.postDelayed(new Runnable() {
					public void run() {
						LayoutInflater inflater = LayoutInflater
								.from(getActivity());
						List<View> views = new ArrayList<View>(5);
						for (int i = 0; i < 5; i++) {
							views.add(getChart(inflater));
						}
						MyViewPager adapter = (MyViewPager) monthPager
								.getAdapter();
						adapter.refresh(views);
						adapter.refresh(monthPager.getCurrentItem());
						monthPager.setOnPageChangeListener(EmrPage.this);
					};
				}, 100);
			}
			type = TYPE_MONTH;
			onPageSelected(monthPager.getCurrentItem());
			break;
		case R.id.widget_date_year:
			com.telrara.util.Utils.setVisiable(yearPager,View.VISIBLE);
			com.telrara.util.Utils.setVisiable(weekPager,View.GONE);
			com.telrara.util.Utils.setVisiable(monthPager,View.GONE);
			com.telrara.util.Utils.setVisiable(pager,View.GONE);
			if (isYear) {
				isYear = false;
				yearPager.setAdapter(new MyViewPager(startDate, endDate,
						TYPE_YEAR, 1, getActivity(), this));
				yearPager.setCurrentItem(yearPager.getAdapter().getCount()-1);
				
				handler.postDelayed(new Runnable() {
					public void run() {
						LayoutInflater inflater = LayoutInflater
								.from(getActivity());
						List<View> views = new ArrayList<View>(5);
						for (int i = 0; i < 5; i++) {
							views.add(getChart(inflater));
						}
						MyViewPager adapter = (MyViewPager) yearPager
								.getAdapter();
						adapter.refresh(views);
						adapter.refresh(yearPager.getCurrentItem());
						yearPager.setOnPageChangeListener(EmrPage.this);
					};
				}, 100);
			}
			type = TYPE_YEAR;
			onPageSelected(yearPager.getCurrentItem());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Uses the pager for the current period; the left arrow steps back and stops at 0, and any
		// other clicked id steps forward, with ViewPager clamping the page to its adapter's count.
		ViewPager mPager = null;
		if(type == TYPE_DAY){
			mPager = pager;
		} else if(type == TYPE_MONTH) {
			mPager = monthPager;
		}else if(type == TYPE_WEEK) {
			mPager = weekPager;
		}else if(type == TYPE_YEAR) {
			mPager = yearPager;
		}
		int num = mPager.getCurrentItem();
		if (v.getId() == R.id.widget_direction_left) {
			num = num > 0 ? --num : 0;
			mPager.setCurrentItem(num, true);
		} else {
			mPager.setCurrentItem(++num, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without a parent, so the container argument plays no part in this view's
		// layout.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.page_env_results_mag_temp, null);

		RelativeLayout mRelative = (RelativeLayout) view
				.findViewById(R.id.page_env_result_relative);

		pager = (ViewPager) view.findViewById(R.id.page_env_result_viewpager_day);
		weekPager = (ViewPager) view.findViewById(R.id.page_env_result_viewpager_week);
		monthPager = (ViewPager) view.findViewById(R.id.page_env_result_viewpager_mouth);
		yearPager = (ViewPager) view.findViewById(R.id.page_env_result_viewpager_year);
		
		mWidgetDate = (RadioGroup) view
				.findViewById(R.id.page_env_result_widgetDate);
		mWidgetDate.setOnCheckedChangeListener(this);

		mWidgetDirection = view
				.findViewById(R.id.page_env_result_widgetDirection);
		mScrollview = (ScrollView) view.findViewById(R.id.page_env_result_scroll);
		mTips = (TextView) view.findViewById(R.id.page_env_result_tips);

		mWebView = (MyWebView) view.findViewById(R.id.page_env_result_web);
		// The tip page receives "mag-" plus the stored level, the same key that loadUrl appends.
		mWebView.setOnWebClickListener(new MyWebView.OnWebClickListener() {
			@Override
			public void onClick(View v) {
				Intent toDetail = new Intent(getActivity(), TipActivity.class);
				toDetail.putExtra("params", "mag-" + level_M);
				startActivity(toDetail);
			}
		});

		mWidgetContent = (TextView) mWidgetDirection
				.findViewById(R.id.widget_direction_content);
		mWidgetDirection.findViewById(R.id.widget_direction_left)
				.setOnClickListener(this);
		mWidgetDirection.findViewById(R.id.widget_direction_right)
				.setOnClickListener(this);
		MeasureUtil.loadWidthHeight(mWidgetDate, 0,
				R.dimen.widget_date_center_height);
		MeasureUtil.loadMargins(mWidgetDate, R.dimen.widget_date_leftMargin,
				R.dimen.widget_date_topMargin, R.dimen.widget_date_leftMargin,
				R.dimen.widget_date_bottomMargin);
		MeasureUtil.loadWidthHeight(mWidgetDirection,
				0, R.dimen.widget_date_center_height);
		MeasureUtil.loadMargins(mWidgetDirection,
				R.dimen.widget_date_leftMargin, 0,
				R.dimen.widget_date_leftMargin,
				R.dimen.widget_date_bottomMargin);

		MeasureUtil.loadWidthHeight(mWidgetContent,
				R.dimen.widget_date_center_width, 0);
		MeasureUtil.loadWidthHeight(mRelative, 0,
				R.dimen.env_result_mag_height);

		mDetails = view.findViewById(R.id.env_emr_details);
		MeasureUtil.loadMargins(mDetails, 0, 0,
				R.dimen.env_result_emr_content_padding,
				R.dimen.env_result_emr_content_padding);
		MeasureUtil.loadWidthHeight(mDetails, 0,
				R.dimen.env_result_mag_lost_height);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void refresh(Object object) {
		if (object != null) {
			Object[] objs = (Object[]) object;
			startDate = (Date) objs[0];
			positionDate = (Date) objs[1];
			Object data = objs[3];
			if (data != null) {
				setEmrText((CeBean) data, mDetails);
			}
			loadUrl(level_M);

			endDate = new Date();
			// RadioGroup calls its listener only when the checked id changes, so if day is already
			// checked this does not run onCheckedChanged again.
			mWidgetDate.check(R.id.widget_date_day);
		}
	}

	@Override
	public Date getDate() {
		// Scrolls the page back to the top and always returns null.
		mScrollview.smoothScrollTo(0, 0);
		return null;
	}
	
	
	/**
	 * Lets a short list of views stand in for an endless pager: getCount is Integer.MAX_VALUE
	 * whenever the list is non-empty, and each position reuses the view at position modulo the
	 * list size.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		List<View> viewList = new ArrayList<View>(3);

		public ViewPagerAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public int getCount() {
			return com.telrara.util.Utils.isEmpty(viewList) ? 0 : Integer.MAX_VALUE;
		}

		public void refresh(int mode, Date date) {

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// For example, with three views, position 7 reuses view 1.
			View view = viewList.get(position % viewList.size());
			// A view can have only one parent and addView throws if it already has one, so the
			// view is detached before it is added again.
			container.removeView(view);
			container.addView(view);
			return view;
		}

	}

	/**
	 * Makes one pager page: the emr block with its chart sized from a dimension and styled by
	 * refresh, but no data until the handler fills it.
	 */
	private View getChart(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.block_env_emr, null);

		SmartLineChart mChart = (SmartLineChart) view
				.findViewById(R.id.env_emr_chart);
		MeasureUtil.loadWidthHeight(mChart, 0,
				R.dimen.env_result_emr_chart_height);
		refresh(mChart);
		mChart.invalidate();
		// Match-parent parameters make the page fill the pager.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int id) {
		if(type == TYPE_DAY){
			MyViewPager adpater = (MyViewPager) pager.getAdapter();
			Date date = adpater.getItem(id);
			DateFormat dateFormat = new DateFormat();
			CharSequence dateStr = dateFormat.format("yyyy年    MM月    dd日", date);
			mWidgetContent.setText(dateStr);
		} else if(type == TYPE_MONTH){
			MyViewPager adpater = (MyViewPager) monthPager.getAdapter();
			Date date = adpater.getItem(id);
			int year = date.getYear();
			// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1 below.
			int month = date.getMonth();
			String dateStr = (year+1900)+"年    "+(month+1)+"月";
			mWidgetContent.setText(dateStr);
		} else if(type == TYPE_WEEK){
			MyViewPager adpater = (MyViewPager) weekPager.getAdapter();
			Date date = adpater.getItem(id);
			long time = date.getTime();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			int year = c.get(Calendar.YEAR);  
			// The week number follows the default Calendar's locale rules for the first day of the
			// week and the first week of the year.
			int weekOfYear = c.get(Calendar.WEEK_OF_YEAR);  
			String dateStr = year+"年    "+weekOfYear+"周";
			mWidgetContent.setText(dateStr);
		} else if(type == TYPE_YEAR){
			MyViewPager adpater = (MyViewPager) yearPager.getAdapter();
			Date date = adpater.getItem(id);
			String dateStr = (date.getYear()+1900)+"年";
			mWidgetContent.setText(dateStr);
		}
	}

	@Override
	public void onDataLoaded(View v, List<List<Entry>> textures, int type) {
		handler.obtainMessage(type, new Object[] { v, textures })
				.sendToTarget();

	}

	@Override
	public void refreshData(int id, Object data) {
		loadUrl(id);
		setEmrText((CeBean) data, mDetails);
	}
}
