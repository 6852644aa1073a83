/*
 * Shows temperature and humidity results as paged charts for day, week, month and year ranges,
 * alongside comfort texts and a tips web view. refresh(Object) receives the date range and an
 * optional reading, and setTemp fills the detail texts from that reading. It then checks the day
 * button, so onCheckedChanged shows that range's pager and builds its adapter the first time. Each
 * adapter gets five chart views from getChart and reports loaded series through onDataLoaded.
 * onDataLoaded posts them to handler, whose handleMessage fills that page's line and bar charts.
 * The shared type field decides which pager the arrow clicks and onPageSelected act on.
 */
package com.telrara.module.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.telrara.R;
import com.telrara.data.dao.CeBean;
import com.telrara.util.MeasureUtil;
import com.telrara.util.PigUtil;
import com.telrara.view.AsyncImageLoader.DataCallback;
import com.telrara.view.MyViewPager;
import com.telrara.view.SmartBarChart;
import com.telrara.view.SmartBarLineChartBase;
import com.telrara.view.SmartLineChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ThPage extends AbsFragment implements OnCheckedChangeListener,OnClickListener,OnPageChangeListener,DataCallback{
	/**
	 * Active range. onClick and onPageSelected dispatch on it, and it starts as the day range to
	 * match the button checked in refresh(Object).
	 */
	private int type = TYPE_DAY;
	/**
	 * These range codes are also passed to the adapters and come back as the Message what value in
	 * handleMessage, so they must stay distinct.
	 */
	private static final int TYPE_WEEK = 1;
	private static final int TYPE_MONTH = 2;
	private static final int TYPE_DAY = 4;
	private static final int TYPE_YEAR = 3;
	private RadioGroup mWidgetDate = null;
	private  View mWidgetDirection = null;
	private TextView mWidgetContent = null;
	private  ViewPager pager = null;
	private  ViewPager weekPager = null;
	private  ViewPager monthPager = null;
	private ViewPager yearPager = null;
	private ScrollView mScrollview = null;
	private TextView mTips = null;
	private MyWebView mWebView = null;
	private int position = 0;
	private Date startDate = null;
	private Date positionDate = null;
	/**
	 * First-use flags: each pager gets its adapter and chart views only the first time its button
	 * is checked, and later checks only switch visibility.
	 */
	private boolean isDay = true;
	private boolean isWeek = true;
	private boolean isMonth = true;
	private boolean isYear = true;
	private Date endDate = null;
	private boolean isChecked = false;
	private View mDetails = null;
	private CeBean ceBean = null;
	/**
	 * Comfort level from the last setTemp call. It feeds the tips page and the extra sent on a web
	 * view tap, and stays 0 until a reading arrives.
	 */
	private int level_T;
	/**
	 * Fills the detail view's texts from a reading and does nothing when either argument is null.
	 * Raw integer readings are converted by PigUtil first, and every label comes from the same
	 * string template with its "@" replaced by the computed wording.
	 */
	private void setTemp(CeBean ceBean, View view){
		if(ceBean == null || view == null)
			return ;
		float temp = PigUtil.getTemp(ceBean.getTemp().intValue());
		float hum = PigUtil.getHum(ceBean.getHum().intValue());
		// Stored so loadUrl and the web view tap use the same level as the texts shown here.
		level_T = PigUtil.getSSDLevel(temp, hum,this);
		// Index 0 holds the comfort level wording and index 1 its description.
		String[] bodyFeels = PigUtil.getBodyFeel(PigUtil.getSSD(temp, hum), getActivity());
		TextView strong = (TextView) view.findViewById(R.id.env_th_bfeel_strong_level);
		strong.setText(getResources().getString(R.string.env_emr_strong_level).replace("@", bodyFeels[0]));
		TextView desc = (TextView) view.findViewById(R.id.env_th_bfeel_desc);
		desc.setText(bodyFeels[1]);
		
		// Temperature and then humidity each get a level text and a prompt text, all built from
		// the same template.
		String tempStrong = PigUtil.getTemp(temp, getActivity());
		strong = (TextView) view.findViewById(R.id.env_th_t_strong_level);
		strong.setText(getResources().getString(R.string.env_emr_strong_level).replace("@", tempStrong));
		
		tempStrong = PigUtil.getTempPrompt(temp, getActivity());
		desc = (TextView) view.findViewById(R.id.env_th_t_strong_desc);
		desc.setText(getResources().getString(R.string.env_emr_strong_level).replace("@", tempStrong));
		
		tempStrong = PigUtil.getHum(hum, getActivity());
		strong = (TextView) view.findViewById(R.id.env_th_h_strong_level);
		strong.setText(getResources().getString(R.string.env_emr_strong_level).replace("@", tempStrong));
		
		tempStrong = PigUtil.getHumPrompt(hum, getActivity());
		desc = (TextView) view.findViewById(R.id.env_th_h_strong_desc);
		desc.setText(getResources().getString(R.string.env_emr_strong_level).replace("@", tempStrong));
	}

	/**
	 * Builds line data for the temperature chart. The x labels depend on the range, the given
	 * entries are copied into a new list, and one limit line is attached.
	 */
	private  LineData  setDataT1(int type,int count,List<Entry> yVals1,int days) {
		ArrayList<String> xVals = new ArrayList<String>();
		
		// Day: count labels stepping by two, so count 13 yields "0","2",...,"24".
		if(type == TYPE_DAY)
			for (int i = 0; i < count; i++) 
				xVals.add((i*2)+ "");
		else if(type == TYPE_WEEK){
			xVals.add("日");
			xVals.add("一");
			xVals.add("二");
			xVals.add("三");
			xVals.add("四");
			xVals.add("五");
			xVals.add("六");
		}else if(type == TYPE_MONTH){
			// Month: count-1 labels stepping by three, then one label with the month's length.
			// Count 11 and days 30 give "0","3",...,"27","30".
			for (int i = 0; i < count-1; i++) {
				xVals.add((i*3)+ "");
			}
			// the last label is the number of days in the month
			xVals.add(days+"");
		}else if(type == TYPE_YEAR)
			for(int i=0;i<count;i++)
				xVals.add((i+1)+"");
		
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		// Copying keeps the data set from holding the caller's list.
		yVals.addAll(yVals1);
		LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
		set1.enableDashedLine(10f, 0f, 0f);
		set1.setLineWidth(2f);
		set1.setFillColor(5963520);
		set1.setCircleSize(3f);
		set1.setCircleColor(Color.WHITE);
		set1.setFillAlpha(33);
		set1.setColor(0xff90ec46);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets
		set1.setDrawFilled(true);

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);
		LimitLine ll1 = new LimitLine(37);
		ll1.setLineWidth(4f);
		ll1.enableDashedLine(10f, 10f, 0f);
		ll1.disableDashedLine();
		data.addLimitLine(ll1);
		return data;
	}

	/**
	 * Styles the humidity bar chart: y axis from 0 to 100 in steps of 20, transparent backgrounds,
	 * white labels and a dashed horizontal grid only. It also sets a 12dp bottom margin and draws
	 * no legend or limit lines.
	 */
	private void refresh1(SmartBarChart mChart) {
		int margin = (int) Utils.convertDpToPixel(12);
		ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) mChart.getLayoutParams();
		vlp.bottomMargin = margin;
		mChart.setYLabelBase(new float[]{0,100,20});
		mChart.setBackgroundColor(getResources().getColor(R.color.transparent));
		mChart.getPaint(SmartBarLineChartBase.PAINT_GRID_BACKGROUND).setColor(getResources().getColor(R.color.transparent));
		mChart.getPaint(SmartBarLineChartBase.PAINT_XLABEL).setColor(getResources().getColor(R.color.white));
		mChart.getPaint(SmartBarLineChartBase.PAINT_YLABEL).setColor(getResources().getColor(R.color.white));
		Paint pt = mChart.getPaint(SmartBarLineChartBase.PAINT_GRID);
		// The subtraction lowers alpha from 0xff to 0xaa, which leaves a translucent white grid.
		pt.setColor(0xffFFFFFF - 0x55000000);
		float px = Utils.convertDpToPixel(4);
		// Dash and gap are each 4dp, with a phase of 1 pixel.
		PathEffect effects = new DashPathEffect(new float[] { px, px }, 1);
		pt.setPathEffect(effects);
		
		mChart.setDrawYValues(false);
		mChart.setDescription("");
		mChart.setDrawBorder(false);
		mChart.setBorderPositions(new SmartBarLineChartBase.BorderPosition[] { SmartBarLineChartBase.BorderPosition.BOTTOM });
		mChart.setXLabelPosition(XLabels.XLabelPosition.BOTTOM);
		mChart.setYLabelPosition(YLabels.YLabelPosition.LEFT);
		mChart.setMaxVisibleValueCount(60);
		mChart.setValueDigits(2);
		mChart.set3DEnabled(false);
		mChart.setPinchZoom(false);
		mChart.setUnit( getString( R.string.env_th_h_unit) );
		mChart.setDrawGridBackground(false);
		mChart.setDrawHorizontalGrid(true);
		mChart.setDrawVerticalGrid(false);
		mChart.setValueTextSize(10);
		mChart.setDrawBorder(false);
		XLabels xl = mChart.getXLabels();
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		xl.setCenterXLabelText(true);
		mChart.getYLabels().setLabelCount(8);
		mChart.setDrawLegend(false);
		mChart.setLimitLineEnabled(false);
	}
	/**
	 * Uses the same x labelling as setDataT1 but builds bar data for humidity, with two limit
	 * lines attached.
	 */
	private  BarData setDataT2(int type,int count,List<Entry> yVals,int days) {
		ArrayList<String> xVals = new ArrayList<String>();
		if(type == TYPE_DAY)
			for (int i = 0; i < count; i++) 
				xVals.add((i*2)+ "");
		else if(type == TYPE_WEEK){
			xVals.add("日");
			xVals.add("一");
			xVals.add("二");
			xVals.add("三");
			xVals.add("四");
			xVals.add("五");
			xVals.add("六");
		}else if(type == TYPE_MONTH){
			for (int i = 0; i < count-1; i++) {
				xVals.add((i*3)+ "");
			}
			// the last label is the number of days in the month
			xVals.add(days+"");
		}else if(type == TYPE_YEAR)
			for(int i=0;i<count;i++)
				xVals.add((i+1)+"");
		
		ArrayList<BarEntry> entrys = new ArrayList<BarEntry>(count);
		// Each entry is cast, so the humidity list must hold BarEntry objects or a
		// ClassCastException is thrown here.
		for (Entry entry:yVals )
			entrys.add((BarEntry) entry);
		BarDataSet set1 = new BarDataSet(entrys, "DataSet");
		set1.setBarSpacePercent(35f);
		set1.setBarShadowColor(0x55000000);
		set1.setColor(0xff5aff00);
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		LimitLine ll1 = new LimitLine(60);
		ll1.setLineWidth(4f);
		ll1.enableDashedLine(10f, 10f, 0f);
		ll1.disableDashedLine();
		data.addLimitLine(ll1);
		LimitLine ll2 = new LimitLine(20);
		ll2.setLineWidth(4f);
		ll2.enableDashedLine(10f, 10f, 0f);
		ll2.disableDashedLine();
		data.addLimitLine(ll2);
		return data;
	}
	
	private  BarData setData1( int count, float range) {
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			xVals.add((i*2)+ "");
		}

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

		float mult = range ;

		for (int i = 0; i < count; i++) {
			float val = (float) (Math.random() * mult);
			yVals1.add(new BarEntry(val, i));
		}

		BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
		set1.setBarSpacePercent(35f);
		set1.setBarShadowColor(0x55000000);
		set1.setColor(0xff5aff00);
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		LimitLine ll1 = new LimitLine(60);
		ll1.setLineWidth(4f);
		ll1.enableDashedLine(10f, 10f, 0f);
		ll1.disableDashedLine();
		data.addLimitLine(ll1);
		LimitLine ll2 = new LimitLine(20);
		ll2.setLineWidth(4f);
		ll2.enableDashedLine(10f, 10f, 0f);
		ll2.disableDashedLine();
		data.addLimitLine(ll2);
		return data;
	}
	// draws the loaded temperature and humidity series into the charts of a page
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Object o = msg.obj;
			if(o==null)
				return ;
			Object[] os = (Object[])o;
			View view = (View) os[0];
			List<List<Entry>> temps = (List<List<Entry>>)os[1];
			int endPosition = 0;
			int maxDays = 0;

			// Point counts per range are 13 for a day, 7 for a week, 11 for a month and 12 for a
			// year. They set how many x labels each chart gets.
			if(msg.what == TYPE_DAY){
				endPosition = 13;
			}else if(msg.what == TYPE_WEEK){
				endPosition = 7;
			}else if(msg.what == TYPE_MONTH){
				endPosition = 11;
				Calendar cal = Calendar.getInstance();
				// The page view's id serves as the adapter position, and the date there gives the
				// month length used as the last label. For example, February in a non-leap year
				// gives 28.
				cal.setTime(((MyViewPager)monthPager.getAdapter()).getItem(view.getId()));
				maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			}else if(msg.what == TYPE_YEAR){
				endPosition = 12;
			}

			// The casts require the loaded series to be ArrayList instances.
			ArrayList<Entry> tempN = (ArrayList<Entry>) temps.get(0);
			ArrayList<Entry> humN = (ArrayList<Entry>) temps.get(1);
			
			SmartLineChart mChartT1 = ((SmartLineChart) view.findViewById(R.id.env_th_t_chart));
			// Restyling before setData resets margins and axes and restarts the line chart's x
			// animation for the new data.
			refresh(mChartT1);
			LineData data = setDataT1(msg.what,endPosition, tempN ,maxDays);
			mChartT1.setData(data);
			mChartT1.invalidate();
			
			SmartBarChart mChartT2 = ((SmartBarChart) view.findViewById(R.id.env_th_h_chart));
			refresh1(mChartT2);
			BarData data1 = setDataT2(msg.what,endPosition,  humN,maxDays);
			mChartT2.setData(data1);
			mChartT2.invalidate();
		}
	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. The pagers, date widget and detail views are kept in fields
		// here and must exist before refresh(Object) or onCheckedChanged run.
		View view =LayoutInflater.from(getActivity()).inflate(R.layout.page_env_results_th_temp, null);
		RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.page_env_result_relative);
		pager = (ViewPager) view.findViewById(R.id.page_env_result_viewpager_day);
		weekPager = (ViewPager) view.findViewById(R.id.page_env_result_viewpager_week);
		monthPager = (ViewPager)view.findViewById(R.id.page_env_result_viewpager_mouth);
		yearPager = (ViewPager)view.findViewById(R.id.page_env_result_viewpager_year);
		mWidgetDate = (RadioGroup) view.findViewById(R.id.page_env_result_widgetDate);
		mWidgetDate.setOnCheckedChangeListener(this);
		mWidgetDirection = view.findViewById(R.id.page_env_result_widgetDirection);
		mScrollview = (ScrollView) view.findViewById(R.id.page_env_result_scroll);
		mTips = (TextView)view.findViewById(R.id.page_env_result_tips);
		mWebView = (MyWebView)view.findViewById(R.id.page_env_result_web);
		MeasureUtil.loadWidthHeight(mWidgetDate, 0, R.dimen.widget_date_center_height);
		MeasureUtil.loadMargins(mWidgetDate, R.dimen.widget_date_leftMargin, R.dimen.widget_date_topMargin, R.dimen.widget_date_leftMargin, R.dimen.widget_date_bottomMargin);
		mWidgetContent = (TextView) mWidgetDirection.findViewById(R.id.widget_direction_content);
		mWidgetDirection.findViewById(R.id.widget_direction_left).setOnClickListener(this);
		mWidgetDirection.findViewById(R.id.widget_direction_right).setOnClickListener(this);
		MeasureUtil.loadWidthHeight(mWidgetDirection, 0, R.dimen.widget_date_center_height);
		MeasureUtil.loadMargins(mWidgetDirection, R.dimen.widget_date_leftMargin, 0, R.dimen.widget_date_leftMargin, R.dimen.widget_date_bottomMargin);
		MeasureUtil.loadWidthHeight(mWidgetContent, R.dimen.widget_date_center_width, 0);
		MeasureUtil.loadWidthHeight(relative, 0, R.dimen.env_result_th_height);
		mDetails = view.findViewById(R.id.env_th_details);
		MeasureUtil.loadMargins(mDetails, 0, 0, R.dimen.env_result_uvi_content_padding, R.dimen.env_result_uvi_content_padding);
		MeasureUtil.loadWidthHeight(mDetails, 0, R.dimen.env_result_th_lost_height);
		// A tap on the web view opens TipActivity with the current comfort level passed as "temp-"
		// followed by level_T.
		mWebView.setOnWebClickListener(new MyWebView.OnWebClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),TipActivity.class);
				intent.putExtra("params", "temp-"+level_T);
				startActivity(intent);
			}
		});
		return view;
	}
	/**
	 * Builds the tips page address for the given level and loads it into the web view.
	 */
	private void loadUrl(int level){
		mWebView.loadUrl("http://api.tips.example/MUP008/Tips/TipTitle/type/temp-" + level);
	}
	@Override
	public void refresh(Object obj) {
		if(obj == null )
			return ;
		Object[] os = (Object[]) obj;
		startDate = (Date)(os[0]);
		positionDate = (Date)(os[1]);
		Object o = os[3];
		if(o != null)
			setTemp((CeBean)o, mDetails);
		// Runs after setTemp so the page matches a new reading; with no reading it uses the
		// previous level.
		loadUrl(level_T);
		// The range ends now. It is set before the day button is checked because that handler
		// builds its adapter from startDate and endDate.
		endDate = new Date();
		isChecked = true;
		mWidgetDate.check(R.id.widget_date_day);
	}
	@Override
	public Date getDate() {
		// Scrolls the content back to the top before returning; no date is supplied.
		mScrollview.smoothScrollTo(0, 0);
		return null;
	}
	@Override
	public void onClick(View v) {
		ViewPager mPager = null;
		if(type == TYPE_DAY)
			mPager = pager;
		else if(type == TYPE_MONTH)
			mPager = monthPager;
		else if(type == TYPE_WEEK)
			mPager = weekPager;
		else if(type == TYPE_YEAR )
			mPager = yearPager;
		int p = mPager.getCurrentItem();
		if(v.getId() == R.id.widget_direction_left)
			mPager.setCurrentItem(p>0?p-1:0, true);
		else{
			int max = mPager.getAdapter().getCount()-1;
			mPager.setCurrentItem(p+1>max?max:p+1, true);
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.widget_date_day:
			com.telrara.util.Utils.setVisiable(pager,View.VISIBLE);
			com.telrara.util.Utils.setVisiable(weekPager,View.GONE);
			com.telrara.util.Utils.setVisiable(monthPager,View.GONE);
			com.telrara.util.Utils.setVisiable(yearPager,View.GONE);
			Log.e("Onchecked", "times");
			if(isDay){
				isDay =false;
				pager.setAdapter(new MyViewPager(startDate,endDate,TYPE_DAY,1,getActivity(),this));
				if(positionDate != null){
					// Whole days from startDate to positionDate, truncated, so 3 days and 5 hours
					// gives page 3. The day pager opens there, while the other pagers open on
					// their last page.
					long time = positionDate.getTime() - startDate.getTime();
					time /= 1000 * 60 * 60 * 24;
					int position = (int)time;
					pager.setCurrentItem(position);
				}
				// Chart views are created 100 ms later, after the adapter is set. The adapter
				// receives five reusable views, then loads the current page, and the page listener
				// is attached only after that.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						List<View> list = new ArrayList<View>(5);
						for(int i=0;i<5;i++)
							list.add(getChart(inflater));
						MyViewPager aadapter = (MyViewPager) pager.getAdapter();
						aadapter.refresh(list);
						aadapter.refresh(pager.getCurrentItem());
						pager.setOnPageChangeListener(ThPage.this);
					}
				}, 100);
			}
			type = TYPE_DAY;
			onPageSelected(pager.getCurrentItem());
			break;
		case R.id.widget_date_week:
			com.telrara.util.Utils.setVisiable(weekPager,View.VISIBLE);
			com.telrara.util.Utils.setVisiable(pager,View.GONE);
			com.telrara.util.Utils.setVisiable(monthPager,View.GONE);
			com.telrara.util.Utils.setVisiable(yearPager,View.GONE);
			Date date = startDate;
			if(isWeek){
				isWeek = false;
				weekPager.setAdapter(new MyViewPager(startDate,endDate,TYPE_WEEK,1,getActivity(),this));
				// Week, month and year pagers open on their last page.
				weekPager.setCurrentItem(weekPager.getAdapter().getCount()-1);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						List<View> list = new ArrayList<View>(5);
						for(int i=0;i<5;i++)
							list.add(getChart(inflater));
						MyViewPager aadapter = (MyViewPager) weekPager.getAdapter();
						aadapter.refresh(list);
						aadapter.refresh(weekPager.getCurrentItem());
						weekPager.setOnPageChangeListener(ThPage.this);
					}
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
			if(isMonth){
				isMonth = false;
				monthPager.setAdapter(new MyViewPager(startDate,endDate,TYPE_MONTH,1,getActivity(),this));
				monthPager.setCurrentItem(monthPager.getAdapter().getCount()-1);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						List<View> list = new ArrayList<View>(5);
						for(int i=0;i<5;i++)
							list.add(getChart(inflater));
						MyViewPager aadapter = (MyViewPager) monthPager.getAdapter();
						aadapter.refresh(list);
						aadapter.refresh(monthPager.getCurrentItem());
						monthPager.setOnPageChangeListener(ThPage.this);
					}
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
			if(isYear){
				isYear = false;
				yearPager.setAdapter(new MyViewPager(startDate,endDate,TYPE_YEAR,1,getActivity(),this));
				yearPager.setCurrentItem(yearPager.getAdapter().getCount()-1);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						List<View> list = new ArrayList<View>(5);
						for(int i=0;i<5;i++)
							list.add(getChart(inflater));
						MyViewPager aadapter = (MyViewPager) yearPager.getAdapter();
						aadapter.refresh(list);
						aadapter.refresh(yearPager.getCurrentItem());
						yearPager.setOnPageChangeListener(ThPage.this);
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

	/**
	 * Styles the temperature line chart: y axis from 0 to 40 in steps of 10, starting at zero, and
	 * white labels with a dashed grid. A negative top margin pulls the chart up by 12dp, and
	 * markers get colours for the end point and limit points. Touch is disabled, and a 2500 ms x
	 * animation runs.
	 */
	private void refresh(SmartLineChart mChart) {
		int margin = (int) Utils.convertDpToPixel(12);
		ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) mChart.getLayoutParams();
		vlp.bottomMargin = margin;
		vlp.topMargin = -margin;
		mChart.setYLabelBase(new float[]{0,40,10});
		mChart.setBackgroundColor(getResources().getColor(R.color.transparent));

		mChart.setDrawYValues(false);
		mChart.getPaint(SmartBarLineChartBase.PAINT_GRID_BACKGROUND).setColor(getResources().getColor(R.color.transparent));
		mChart.getPaint(SmartBarLineChartBase.PAINT_XLABEL).setColor(getResources().getColor(R.color.white));
		mChart.getPaint(SmartBarLineChartBase.PAINT_YLABEL).setColor(getResources().getColor(R.color.white));
		Paint pt = mChart.getPaint(SmartBarLineChartBase.PAINT_GRID);
		pt.setColor(0xffFFFFFF - 0x55000000);
		float px = Utils.convertDpToPixel(4);
		PathEffect effects = new DashPathEffect(new float[] { px, px }, 1);
		pt.setPathEffect(effects);

		mChart.setEndPointer(new int[]{0xff90ec46,Color.WHITE}, new float[]{5f,2.5f});
		mChart.setLimitPointer(new int[]{Color.RED,Color.RED}, new float[]{3f,1.5f});

		mChart.setDrawLegend(false);
		mChart.setDrawVerticalGrid(false);
		mChart.setDrawBorder(false);
		mChart.setBorderPositions(new SmartBarLineChartBase.BorderPosition[]{SmartBarLineChartBase.BorderPosition.BOTTOM});
		mChart.setXLabelPosition(XLabels.XLabelPosition.BOTTOM);
		mChart.setUnit( getString( R.string.env_th_t_unit ) );
		mChart.setDescription("");
		mChart.setNoDataTextDescription("You need to provide data for the chart.");
		mChart.setHighlightEnabled(false);
		mChart.setTouchEnabled(false);
		mChart.setDragScaleEnabled(false);
		mChart.setStartAtZero(true);
		mChart.setLimitLineEnabled(false);
		
		mChart.animateX(2500);
	}
	/**
	 * Inflates one page view and sizes and styles both of its charts. The page is as wide as the
	 * screen so each pager page fills the view.
	 */
	private View getChart(LayoutInflater inflater){
		View convertView = inflater.inflate(R.layout.block_env_th, null);
		SmartLineChart mChartT1 = ((SmartLineChart) convertView.findViewById(R.id.env_th_t_chart));
		MeasureUtil.loadWidthHeight(mChartT1, 0, R.dimen.env_result_th_t_chart_height);
		refresh(mChartT1);
		mChartT1.invalidate();
		SmartBarChart mChartT2 = ((SmartBarChart) convertView.findViewById(R.id.env_th_h_chart));
		MeasureUtil.loadWidthHeight(mChartT2, 0, R.dimen.env_result_th_h_chart_height);
		refresh1(mChartT2);
		mChartT2.invalidate();
		convertView.setLayoutParams(new ViewGroup.LayoutParams(MeasureUtil.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		return convertView;
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int arg0) {
		if(type == TYPE_DAY){
			MyViewPager adpater = (MyViewPager) pager.getAdapter();
			Date date = adpater.getItem(arg0);
			DateFormat df = new DateFormat();
			mWidgetContent.setText(df.format("yyyy年    MM月    dd日", date));
		}else if(type == TYPE_MONTH){
			MyViewPager adpater = (MyViewPager) monthPager.getAdapter();
			Date date = adpater.getItem(arg0);
			// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
			int year = date.getYear();
			int month = date.getMonth();
			mWidgetContent.setText((year+1900)+"年    "+(month+1)+"月");
		}else if(type == TYPE_WEEK){
			MyViewPager adpater = (MyViewPager) weekPager.getAdapter();
			Date date = adpater.getItem(arg0);
			long time = date.getTime();
			// The week number comes from a Calendar in the default locale, whose first day of week
			// decides WEEK_OF_YEAR.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			mWidgetContent.setText(cal.get(Calendar.YEAR)+"年    "+cal.get(Calendar.WEEK_OF_YEAR)+"周");
		}else if(type == TYPE_YEAR){
			MyViewPager adpater = (MyViewPager) yearPager.getAdapter();
			Date date = adpater.getItem(arg0);
			mWidgetContent.setText((date.getYear()+1900)+"年");
		}
	}
	@Override
	public void onDataLoaded(View view, List<List<Entry>> mList ,int type) {
		handler.obtainMessage(type,new Object[]{view,mList}).sendToTarget();
	}
	@Override
	public void refreshData(int level, Object obj) {
		loadUrl(level);
		setTemp((CeBean)obj,mDetails);
	}
}
