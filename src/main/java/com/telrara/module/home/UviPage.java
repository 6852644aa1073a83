/*
 * Shows ultraviolet readings in one fragment: a details block of UVA, UVB and SPF texts filled
 * from a CeBean, a web tip page picked by the UV level, and four paged line charts for day, week,
 * month and year ranges. refresh(Object) stores the date range and bean, then checks the day
 * button, which drives onCheckedChanged. That method builds each range's MyViewPager once, fills
 * it with five chart views after a short delay and routes page changes back here. Chart data
 * arrives through onDataLoaded, which hands it to the handler so handleMessage can style the
 * chart, build labels with setData1 and redraw. The arrow buttons and the header text always act
 * on the pager that `type` currently names.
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

public class UviPage extends AbsFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, ViewPager.OnPageChangeListener, AsyncImageLoader.DataCallback {

    /**
     * Range codes; they are passed to MyViewPager and come back as Message.what, so handleMessage,
     * onClick and onPageSelected branch on them and the four values must stay distinct.
     */
    private static final int TYPE_DAY = 4;
    private static final int TYPE_WEEK = 1;
    private static final int TYPE_MONTH = 2;
    private static final int TYPE_YEAR = 3;

    /**
     * Visible range; it is assigned only in onCheckedChanged, and onClick and onPageSelected read
     * it to find the pager to act on.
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
    private MyWebView mWebView = null;
    private int position = 0;
    /**
     * Set by refresh(Object); every pager adapter is built from startDate and endDate the first
     * time its range is shown.
     */
    private Date startDate = null;
    private Date positionDate = null;
    /**
     * Each flag stays true until its pager gets an adapter, so a later refresh does not rebuild
     * pagers and they keep the first start and end dates.
     */
    private boolean isDay = true;
    private boolean isWeek = true;
    private boolean isMonth = true;
    private boolean isYear = true;
    /**
     * Set to the current moment on each refresh(Object), so the ranges run up to the time of that
     * refresh.
     */
    private Date endDate = null;
    private View mDetails = null;// 数据信息View
    /**
     * Set by setUviText from the bean; loadUrl and the tip click both build the key "UV-" plus
     * this value, which is 0 until a bean has been applied.
     */
    private int level_U = 0;// 紫外线等级

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * Created by a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment; onDataLoaded posts here and the delayed runnables in onCheckedChanged also run
     * here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            if (object != null) {
                // Layout built by onDataLoaded: element 0 is the page view to draw into, element 1
                // the list of entry series.
                Object[] objects = (Object[]) object;
                View view = (View) objects[0];
                List<List<Entry>> temps = (List<List<Entry>>) objects[1];
                // number is the count of x labels handed to setData1; days is only filled for the
                // month range, where it becomes the last label.
                int number = 0;
                int days = 0;
                if (msg.what == TYPE_DAY) {
                    number = 13;
                } else if (msg.what == TYPE_WEEK) {
                    number = 7;
                } else if (msg.what == TYPE_MONTH) {
                    number = 11;
                    Calendar dar = Calendar.getInstance();
                    // The page view's id serves as the page index for the month adapter; the
                    // length of that month, for example 30, becomes days.
                    dar.setTime(((MyViewPager) monthPager.getAdapter()).getItem(view.getId()));
                    days = dar.getActualMaximum(Calendar.DAY_OF_MONTH);
                } else if (msg.what == TYPE_YEAR) {
                    number = 12;
                }
                // Only the third series is plotted, so temps needs at least three lists or get
                // throws.
                ArrayList<Entry> foreheads = (ArrayList<Entry>) temps.get(2);
                SmartLineChart chart = (SmartLineChart) view.findViewById(R.id.env_uvi_chart);
                // The static type SmartLineChart picks the private refresh overload, not
                // refresh(Object), so the chart is restyled before the new data is set.
                refresh(chart);
                LineData lineData = setData1(msg.what, number, foreheads, days);
                chart.setData(lineData);
                chart.invalidate();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not applied; the sizes that
        // matter are set through MeasureUtil below.
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.page_env_results_uvi_temp, null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.page_env_result_relative);
        pager = (ViewPager) view.findViewById(R.id.page_env_result_viewpager_day);
        weekPager = (ViewPager) view.findViewById(R.id.page_env_result_viewpager_week);
        monthPager = (ViewPager) view.findViewById(R.id.page_env_result_viewpager_mouth);
        yearPager = (ViewPager) view.findViewById(R.id.page_env_result_viewpager_year);
        mWidgetDate = (RadioGroup) view.findViewById(R.id.page_env_result_widgetDate);
        mWidgetDate.setOnCheckedChangeListener(this);
        mWidgetDirection = view.findViewById(R.id.page_env_result_widgetDirection);
        mScrollview = (ScrollView) view.findViewById(R.id.page_env_result_scroll);
        mTips = (TextView) view.findViewById(R.id.page_env_result_tips);
        mWebView = (MyWebView) view.findViewById(R.id.page_env_result_web);
        // The tip activity gets "UV-" plus level_U as it stands at click time, so it follows the
        // last bean passed to setUviText.
        mWebView.setOnWebClickListener(new MyWebView.OnWebClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TipActivity.class);
                intent.putExtra("params", "UV-" + level_U);
                startActivity(intent);
            }

        });
        mWidgetContent = (TextView) mWidgetDirection.findViewById(R.id.widget_direction_content);
        mWidgetDirection.findViewById(R.id.widget_direction_left).setOnClickListener(this);
        mWidgetDirection.findViewById(R.id.widget_direction_right).setOnClickListener(this);

        MeasureUtil.loadWidthHeight(mWidgetDate, 0, R.dimen.widget_date_center_height);
        MeasureUtil.loadMargins(mWidgetDate,
                R.dimen.widget_date_leftMargin,
                R.dimen.widget_date_topMargin,
                R.dimen.widget_date_leftMargin,
                R.dimen.widget_date_bottomMargin);
        MeasureUtil.loadWidthHeight(mWidgetDirection, 0, R.dimen.widget_date_center_height);
        MeasureUtil.loadMargins(mWidgetDirection,
                R.dimen.widget_date_leftMargin,
                0,
                R.dimen.widget_date_leftMargin,
                R.dimen.widget_date_bottomMargin);
        MeasureUtil.loadWidthHeight(mWidgetContent, R.dimen.widget_date_center_width, 0);

        MeasureUtil.loadWidthHeight(layout, 0, R.dimen.env_result_uvi_height);
        // Kept in mDetails so setUviText can fill this block whenever refresh or refreshData
        // brings a new bean.
        View temp = view.findViewById(R.id.env_uvi_details);
        mDetails = temp;
        MeasureUtil.loadMargins(temp, 0, 0, R.dimen.env_result_uvi_content_padding, R.dimen.env_result_uvi_content_padding);
        MeasureUtil.loadWidthHeight(temp, 0, R.dimen.env_result_uvi_lost_height);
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
        // Expects an array of start date, position date (may be null), an element that is not
        // read, and a CeBean or null.
        if (object != null) {
            Object[] objects = (Object[]) object;
            startDate = (Date) objects[0];
            positionDate = (Date) objects[1];
            Object obj = objects[3];
            if (obj != null) {
                setUviText((CeBean) obj, mDetails);
            }
            // Runs after setUviText so the page uses the new level; with a null bean the previous
            // level_U, initially 0, is loaded again.
            loadUrl(level_U);
            endDate = new Date();
            // RadioGroup fires onCheckedChanged only when the checked id changes, so if day is
            // already checked this call does not reach the listener.
            mWidgetDate.check(R.id.widget_date_day);
        }
    }

    @Override
    public Date getDate() {
        // Scrolls the page back to the top; no date is returned.
        mScrollview.smoothScrollTo(0, 0);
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
        // Left stops at page 0; right passes num + 1 and leaves ViewPager to clamp it at the last
        // page, so on the first page left stays on 0.
        int num = mPager.getCurrentItem();
        if (v.getId() == R.id.widget_direction_left) {// 左切换
            mPager.setCurrentItem(num > 0 ? num - 1 : 0, true);
        } else {
            mPager.setCurrentItem(num + 1, true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.widget_date_day:// 日
                // The fully qualified name is needed because the imported Utils is the charting
                // library's class.
                com.telrara.util.Utils.setVisiable(pager, View.VISIBLE);
                com.telrara.util.Utils.setVisiable(weekPager, View.GONE);
                com.telrara.util.Utils.setVisiable(monthPager, View.GONE);
                com.telrara.util.Utils.setVisiable(yearPager, View.GONE);
                if (isDay) {
                    isDay = false;
                    // Built only once; the later branches pass this.startDate because a local
                    // variable of the same name shadows the field there.
                    pager.setAdapter(new MyViewPager(startDate, endDate, TYPE_DAY, 1, getActivity(), this));
                    // With no positionDate the day pager stays on its first page.
                    if (positionDate != null) {
                        // Milliseconds per day; a positionDate 3.5 days after startDate truncates
                        // to page 3.
                        int position = (int) ((positionDate.getTime() - startDate.getTime()) / (24L * 3600 * 1000));
                        pager.setCurrentItem(position);
                    }
                    // After 100 ms five chart views are made and handed to the adapter, the
                    // current page is loaded, and only then is this fragment registered for page
                    // changes.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            List<View> views = new ArrayList<View>(5);
                            for (int i = 0; i < 5; i++) {
                                views.add(getChart(inflater));
                            }
                            MyViewPager aadapter = (MyViewPager) pager.getAdapter();
                            aadapter.refresh(views);
                            aadapter.refresh(pager.getCurrentItem());
                            pager.setOnPageChangeListener(UviPage.this);
                        }
                    }, 100);
                }
                type = TYPE_DAY;
                // Called directly so the header text matches the current page at once, even before
                // the delayed runnable has run.
                onPageSelected(pager.getCurrentItem());
                break;
            case R.id.widget_date_week:// 周
                com.telrara.util.Utils.setVisiable(weekPager, View.VISIBLE);
                com.telrara.util.Utils.setVisiable(pager, View.GONE);
                com.telrara.util.Utils.setVisiable(monthPager, View.GONE);
                com.telrara.util.Utils.setVisiable(yearPager, View.GONE);
                Date startDate = this.startDate;
                if (isWeek) {// 只初始化一次
                    isWeek = false;
                    weekPager.setAdapter(new MyViewPager(this.startDate, endDate, TYPE_WEEK, 1, getActivity(), this));
                    // Week, month and year start on their last page, count - 1, while the day
                    // pager starts on the position date.
                    weekPager.setCurrentItem(weekPager.getAdapter().getCount() - 1);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            List<View> views = new ArrayList<View>(5);
                            for (int i = 0; i < 5; i++) {
                                views.add(getChart(inflater));
                            }
                            MyViewPager aadapter = (MyViewPager) weekPager.getAdapter();
                            aadapter.refresh(views);
                            aadapter.refresh(weekPager.getCurrentItem());
                            weekPager.setOnPageChangeListener(UviPage.this);
                        }

                    }, 100);
                }
                type = TYPE_WEEK;
                onPageSelected(weekPager.getCurrentItem());
                break;
            case R.id.widget_date_month:// 月
                com.telrara.util.Utils.setVisiable(monthPager, View.VISIBLE);
                com.telrara.util.Utils.setVisiable(weekPager, View.GONE);
                com.telrara.util.Utils.setVisiable(pager, View.GONE);
                com.telrara.util.Utils.setVisiable(yearPager, View.GONE);
                if (isMonth) {
                    isMonth = false;
                    monthPager.setAdapter(new MyViewPager(this.startDate, endDate, TYPE_MONTH, 1, getActivity(), this));
                    monthPager.setCurrentItem(monthPager.getAdapter().getCount() - 1);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            List<View> views = new ArrayList<View>(5);
                            for (int i = 0; i < 5; i++) {
                                views.add(getChart(inflater));
                            }
                            MyViewPager aadapter = (MyViewPager) monthPager.getAdapter();
                            aadapter.refresh(views);
                            aadapter.refresh(monthPager.getCurrentItem());
                            monthPager.setOnPageChangeListener(UviPage.this);
                        }

                    }, 100);
                }
                type = TYPE_MONTH;
                onPageSelected(monthPager.getCurrentItem());
                break;
            case R.id.widget_date_year:// 年
                com.telrara.util.Utils.setVisiable(yearPager, View.VISIBLE);
                com.telrara.util.Utils.setVisiable(weekPager, View.GONE);
                com.telrara.util.Utils.setVisiable(monthPager, View.GONE);
                com.telrara.util.Utils.setVisiable(pager, View.GONE);
                if (isYear) {
                    isYear = false;
                    yearPager.setAdapter(new MyViewPager(this.startDate, endDate, TYPE_YEAR, 1, getActivity(), this));
                    yearPager.setCurrentItem(yearPager.getAdapter().getCount() - 1);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            List<View> views = new ArrayList<View>(5);
                            for (int i = 0; i < 5; i++) {
                                views.add(getChart(inflater));
                            }
                            MyViewPager aadapter = (MyViewPager) yearPager.getAdapter();
                            aadapter.refresh(views);
                            aadapter.refresh(yearPager.getCurrentItem());
                            yearPager.setOnPageChangeListener(UviPage.this);
                        }
                    }, 100);
                }
                type = TYPE_YEAR;
                onPageSelected(yearPager.getCurrentItem());
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int index, float offset, int offsetPixels) {
    }

    /**
     * Sets the header text for the visible range; page swipes call it, and onCheckedChanged calls
     * it directly.
     */
    @Override
    public void onPageSelected(int index) {
        if (type == TYPE_DAY) {
            MyViewPager adpater = (MyViewPager) pager.getAdapter();
            Date date = adpater.getItem(index);
            // Formats year, month and day with the separators in the pattern, for the day stored
            // at this page.
            mWidgetContent.setText(DateFormat.format("yyyy年    MM月    dd日", date));
        } else if (type == TYPE_MONTH) {
            MyViewPager adpater = (MyViewPager) monthPager.getAdapter();
            Date date = adpater.getItem(index);
            // Date.getYear counts years from 1900 and getMonth starts at 0, hence the 1900 + year
            // and month + 1 below.
            int year = date.getYear();
            int month = date.getMonth();
            String text = new StringBuilder().append(1900 + year)
                    .append("年    ").append(month + 1).append("月").toString();
            mWidgetContent.setText(text);
        } else if (type == TYPE_WEEK) {
            MyViewPager adpater = (MyViewPager) weekPager.getAdapter();
            Date date = adpater.getItem(index);
            long time = date.getTime();
            // WEEK_OF_YEAR follows the default locale's rules for the first day of the week and
            // week one.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            String text = new StringBuilder()
                    .append(cal.get(Calendar.YEAR))
                    .append("年    ")
                    .append(cal.get(Calendar.WEEK_OF_YEAR))
                    .append("周").toString();
            mWidgetContent.setText(text);
        } else if (type == TYPE_YEAR) {
            MyViewPager adpater = (MyViewPager) yearPager.getAdapter();
            Date date = adpater.getItem(index);
            String text = new StringBuilder().append(1900 + date.getYear()).append("年").toString();
            mWidgetContent.setText(text);
        }
    }

    /**
     * Builds one page view for a pager: inflates the chart block, sets the chart height, applies
     * the shared styling and makes the root fill the page.
     */
    private View getChart(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.block_env_uvi, null);
        SmartLineChart chart = (SmartLineChart) view.findViewById(R.id.env_uvi_chart);
        MeasureUtil.loadWidthHeight(chart, 0, R.dimen.env_result_uvi_chart_height);
        refresh(chart);
        chart.invalidate();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * type comes back as msg.what, so handleMessage knows the range; drawing happens on the
     * handler's thread.
     */
    @Override
    public void onDataLoaded(View view, List<List<Entry>> entrys, int type) {
        // 数据加载完成后，发送消息显示数据
        handler.obtainMessage(type, new Object[]{view, entrys}).sendToTarget();
    }

    /**
     * Applies the shared look to a chart; handleMessage calls it on every data load, and getChart
     * calls it for each new page.
     */
    private void refresh(SmartLineChart mChart) {
        int padding = (int) Utils.convertDpToPixel(12);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mChart.getLayoutParams();
        // The negative top margin pulls the chart up by the same 12 dp it leaves below it; the
        // cast requires a parent that gives MarginLayoutParams.
        params.bottomMargin = padding;
        params.topMargin = -padding;

        mChart.setYLabelBase(new float[]{0, 12, 2});
        mChart.setBackgroundColor(getResources().getColor(R.color.transparent));//设置背景颜色
        mChart.setDrawYValues(false);//不绘制Y值
        mChart.getPaint(SmartBarLineChartBase.PAINT_GRID_BACKGROUND).setColor(getResources().getColor(R.color.transparent));
        mChart.getPaint(SmartBarLineChartBase.PAINT_XLABEL).setColor(getResources().getColor(R.color.white));
        mChart.getPaint(SmartBarLineChartBase.PAINT_YLABEL).setColor(getResources().getColor(R.color.white));
        Paint paint = mChart.getPaint(SmartBarLineChartBase.PAINT_GRID);
        paint.setColor(0xAAFFFFFF);
        float dp = Utils.convertDpToPixel(4);
        // Grid lines are dashed at 4 dp on and 4 dp off, with a phase of 1.
        PathEffect effects = new DashPathEffect(new float[]{dp, dp}, 1);
        paint.setPathEffect(effects);

        mChart.setEndPointer(new int[]{0xFF90EC46, 0xFFFFFFFF}, new float[]{5, 2.5f});
        mChart.setLimitPointer(new int[]{0xFFFF0000, 0xFFFF0000}, new float[]{3, 1.5f});
        mChart.setDrawLegend(false);// 图例界面
        mChart.setDrawVerticalGrid(false); // 关闭竖虚线
        mChart.setDrawBorder(false); // 不绘制边框
        mChart.setBorderPositions(new SmartBarLineChartBase.BorderPosition[]{SmartBarLineChartBase.BorderPosition.BOTTOM});
        mChart.setXLabelPosition(XLabels.XLabelPosition.BOTTOM); // x轴标记  xlabels的位置
        mChart.setUnit(" 级");
        mChart.setDescription("");//描述文字
        // if no description text is specified
        mChart.setNoDataTextDescription("You need to provide data for the chart.");
        mChart.setHighlightEnabled(false);//是否显示图标的点击事件
        mChart.setTouchEnabled(false);
        mChart.setDragScaleEnabled(false);
        mChart.setStartAtZero(true);
        mChart.setLimitLineEnabled(false);
        mChart.animateX(2500);
        mChart.setOffsets(12, 12, 12, 12);
        mChart.invalidate();
    }

    /**
     * Fills count points with random values in [0, range) at x 0 to count - 1, labelled 0, 2, 4
     * and so on, styled like setData1.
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
        LineDataSet set1;
        // create a dataset and give it a type
        set1 = new LineDataSet(yVals, "DataSet 1");
        set1.enableDashedLine(10f, 0f, 0f);
        set1.setLineWidth(2f);
        set1.setFillColor(0x5AFF00);
        set1.setCircleSize(3f);
        set1.setCircleColor(0xFFFFFFFF);
        set1.setFillAlpha(0x21);
        set1.setColor(0xFF90EC46);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        set1.setDrawFilled(true);
        LineData data = new LineData(xVals, dataSets);
        LimitLine ll1 = new LimitLine(3f);
        ll1.setLineWidth(4f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.disableDashedLine();
        data.addLimitLine(ll1);
        return data;
    }

    /**
     * Builds labels for the range and plots yVals1 as one filled line; for week the label count is
     * fixed at seven, whatever count says.
     */
    private LineData setData1(int type, int count, List<Entry> yVals1, int days) {
        ArrayList<String> xVals = new ArrayList<String>();
        if (type == TYPE_DAY) {
            for (int i = 0; i < count; i++) {
                // With count 13 the labels are 0, 2, ... 24.
                xVals.add((i * 2) + "");
            }
        } else if (type == TYPE_WEEK) {
            // Week labels start with Sunday and run through Saturday.
            xVals.add("日");
            xVals.add("一");
            xVals.add("二");
            xVals.add("三");
            xVals.add("四");
            xVals.add("五");
            xVals.add("六");
        } else if (type == TYPE_MONTH) {
            // With count 11 and a 31-day month this gives 0, 3, ... 27 and then 31, so eleven
            // labels in all.
            for (int i = 0; i < count - 1; i++) {
                xVals.add((i * 3) + "");
            }
            xVals.add(days + "");
        } else if (type == TYPE_YEAR) {
            for (int i = 0; i < count; i++) {
                // With count 12 the labels are 1 to 12.
                xVals.add((i + 1) + "");
            }
        }
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // A new list is built, so the data set does not hold the caller's list.
        yVals.addAll(yVals1);
        LineDataSet set1;
        // create a dataset and give it a type
        set1 = new LineDataSet(yVals, "DataSet 1");
        set1.enableDashedLine(10f, 0f, 0f);
        set1.setLineWidth(2f);
        set1.setFillColor(0x5AFF00);
        set1.setCircleSize(3f);
        set1.setCircleColor(0xFFFFFFFF);
        set1.setFillAlpha(0x21);
        set1.setColor(0xFF90EC46);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        set1.setDrawFilled(true);
        LineData data = new LineData(xVals, dataSets);
        // Limit line at y = 3, width 4; dashing is enabled and then disabled, so it is drawn
        // solid.
        LimitLine ll1 = new LimitLine(3f);
        ll1.setLineWidth(4f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.disableDashedLine();
        data.addLimitLine(ll1);
        return data;
    }

    private void loadUrl(int level) {
        // The page path ends with "UV-" plus level, the same key the tip activity receives.
        mWebView.loadUrl("http://tips.example/MUP008/Tips/TipTitle/type/UV-" + level);
    }

    @Override
    public void refreshData(int level, Object object) {
        loadUrl(level);
        setUviText((CeBean) object, mDetails);
    }

    /**
     * Does nothing when the bean or view is null, leaving level_U and the texts as they were.
     */
    private void setUviText(CeBean ceBean, View view) {
        if (ceBean != null && view != null) {
            // The float value picks the prompt texts, while the level is taken from the integer
            // part of the same reading.
            float value = PigUtil.getUvi(ceBean.getUvi());
            String[] texts = PigUtil.getUviPrompts(value, getActivity());
            level_U = PigUtil.getUviLevel(ceBean.getUvi().intValue(), this);
            // A template with an "@" placeholder, filled in turn with each level text;
            // getUviPrompts must return at least six entries.
            String temp = getResources().getString(R.string.env_emr_strong_level);
            TextView uvaLevel = (TextView) view.findViewById(R.id.env_uvi_uva_strong_level);
            uvaLevel.setText(temp.replace("@", texts[0]));// 设置UVA等级
            TextView uvaPa = (TextView) view.findViewById(R.id.env_uvi_uva_pa_level);
            uvaPa.setText(temp.replace("@", texts[4]));// 设置UVA等级 PA
            TextView uvaPrompt = (TextView) view.findViewById(R.id.env_uvi_uva_desc);
            uvaPrompt.setText(texts[1]); // 设置UVA等级描述
            TextView uvbLevel = (TextView) view.findViewById(R.id.env_uvi_uvb_strong_level);
            uvbLevel.setText(temp.replace("@", texts[2]));// 设置UVB等级
            TextView uvbPrompt = (TextView) view.findViewById(R.id.env_uvi_uvb_desc);
            uvbPrompt.setText(texts[3]);// 设置UVB等级描述
            TextView spfLevel = (TextView) view.findViewById(R.id.env_uvi_spf_strong_level);
            spfLevel.setText(temp.replace("@", texts[5]));// 设置SPF等级
        }
    }
}
