/*
 * PagerAdapter that splits a date range into day, week, month or year pages and fills them with
 * chart views. The constructor computes the page count from the two dates, and getItem turns a
 * page index back into a start date, with the final page pinned to the end date. MAX LinearLayout
 * holders are reused by position modulo MAX. After refresh(List) supplies chart views,
 * instantiateItem and refresh(int) place a chart in each holder and ask the shared
 * AsyncImageLoader for its data, using loadDataTheDate for the last page and loadData otherwise.
 */
package com.telrara.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telrara.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyViewPager extends PagerAdapter
{

    private static final int TYPE_WEEK = 1;
    private static final int TYPE_MONTH = 2;
    private static final int TYPE_YEAR = 3;
    private static final int TYPE_DAY = 4;
    /**
     * Holders and views are picked by position modulo this size, so pages five apart share one
     * holder.
     */
    public static final int MAX = 5;

    /**
     * Chart views from refresh(List); each must contain a SmartLineChart with id env_emr_chart.
     */
    List<View> mViews = new ArrayList<View>(MAX);

    List<ViewGroup> mTexts = new ArrayList<ViewGroup>(MAX);

    private int type = 0;

    private Date startDate = null;

    /**
     * False until refresh(List) runs; until then instantiateItem returns empty holders and starts
     * no loads.
     */
    boolean isRefresh = false;

    /**
     * Stays 0 when type matches no known code.
     */
    private int count = 0;

    private int datatype = 0;

    private AsyncImageLoader.DataCallback back = null;

    private Date endDate = null;

    private boolean[] mchecks = { true, true, true, true };

    public MyViewPager(Date startDate, Date endDate, int type, int datetype, Context context, AsyncImageLoader.DataCallback callback)
    {

        for (int i = 0; i < MAX; i++)
        {
            LinearLayout layout = new LinearLayout(context);
            mTexts.add(layout);
        }
        this.startDate = startDate;
        // The constructor's datetype argument is stored as datatype and passed first to the
        // loader; type is the granularity and is passed second.
        this.datatype = datetype;
        this.back = callback;
        this.type = type;
        this.endDate = endDate;

        long temp = endDate.getTime() - startDate.getTime();
        if (type == TYPE_DAY)
        {
            // Example: start 1st 00:00 and end 3rd 12:00 differ by 2.5 days, truncated to 2, plus
            // one gives 3 pages.
            long per = 24 * 60 * 60 * 1000;
            count = (int) (temp / per) + 1;
        }
        else if (type == TYPE_WEEK)
        {
            long per = 7 * 24 * 60 * 60 * 1000;
            // Adds the start's weekday (0 is Sunday) in days so the span counts from the preceding
            // Sunday. Example: start on a Wednesday (3), end 10 days later: (10+3)/7 = 1, plus one
            // gives 2 weeks.
            count = (int) ((temp + startDate.getDay() * 24 * 60 * 60 * 1000) / per) + 1;
        }
        else if (type == TYPE_MONTH)
        {
            int temp1 = endDate.getYear() - startDate.getYear();
            // getMonth is 0-based. Example: November (10) to February (1) of the next year gives
            // 1*12 - 10 + 1 + 1 = 4 pages.
            count = (temp1 * 12 - startDate.getMonth() + endDate.getMonth()) + 1;

        }
        else if (type == TYPE_YEAR)
        {
            count = (endDate.getYear() - startDate.getYear()) + 1;
        }

    }

    @Override
    public int getCount()
    {
        return count;
    }

    /**
     * Returns the start date of page position; the last index and any later one return endDate
     * itself.
     */
    public Date getItem(int position)
    {
        Date date;

        if (position >= count - 1)
        {
            date = endDate;
        }
        else if (type == TYPE_DAY)
        {
            // Truncates the start to local midnight, then adds whole days; Date(year, month, day)
            // takes the 1900-based year and 0-based month that getYear and getMonth return.
            Date temp = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate());
            date = new Date(temp.getTime() + position * 24L * 60 * 60 * 1000);
        }
        else if (type == TYPE_WEEK)
        {
            // Steps whole weeks from the start, then moves back to that week's Sunday; the time of
            // day comes from startDate.
            Date week = new Date((startDate.getTime() + position * 7L * 24 * 60 * 60 * 1000));
            int day = week.getDay();
            if (day > 0)
            {
                week = new Date(week.getTime() - day * 24L * 60 * 60 * 1000);
            }
            date = week;
        }
        else if (type == TYPE_MONTH)
        {
            // Example: start in November (10), position 3: 13 splits into one year and month 1,
            // giving February 1st of the next year.
            int tempM = startDate.getMonth() + position;
            int temp = tempM / 12;
            int yu = tempM % 12;
            date = new Date(startDate.getYear() + temp, yu, 1);
        }
        else
        {
            int year = startDate.getYear() + position;
            date = new Date(year, 0, 1);
        }
        return date;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {

        // Matches because instantiateItem returns the very holder it added to the container.
        return view == object;
    }

    /**
     * Sets data set j of every supplied chart to checks[j] and redraws; each chart's current data
     * must hold at least checks.length data sets.
     */
    public void refresh(boolean[] checks)
    {
        if (mViews == null || mViews.isEmpty())
        {
            return;
        }
        int length = mViews.size();
        // 更新当前屏幕的数据
        for (int i = 0; i < length; i++)
        {
            SmartLineChart chart = (SmartLineChart) mViews.get(i).findViewById(R.id.env_emr_chart);
            for (int j = 0; j < checks.length; j++)
            {
                SmartLineDataSet set = (SmartLineDataSet) chart.getDataCurrent().getDataSets().get(j);
                set.setEnabled(checks[j]);
            }
            chart.invalidate();
        }

    }

    /**
     * Appends the views and switches instantiateItem to filling mode; the pager is not notified,
     * so pages already created stay empty until rebuilt or refresh(int) runs.
     */
    public void refresh(List<View> views)
    {
        isRefresh = true;
        mViews.addAll(views);
    }

    /**
     * Fills and loads the current page and its neighbours, clamped to 0..count-1, and needs
     * refresh(List) to have supplied views. Example: count 10, position 0 fills pages 0 and 1;
     * position 9 fills 8 and 9; count 0 gives endPosition -1 and returns.
     */
    public void refresh(int position)
    {

        int startPosition = position - 1 <= 0 ? 0 : position - 1;
        int endPosition = position + 1 > getCount() - 1 ? getCount() - 1 : position + 1;

        if (endPosition < 0)
        {
            return;
        }

        for (int i = startPosition; i < endPosition + 1; i++)
        {
            ViewGroup view = mTexts.get(i % mTexts.size());
            view.removeAllViews();
            View temp = mViews.get(i % mViews.size());
            // The chart's id becomes its page index.
            temp.setId(i);
            view.addView(temp);
            view.invalidate();
            temp.invalidate();
            if (i >= count - 1)
            {
                AsyncImageLoader.getInstance(temp.getContext()).loadDataTheDate(datatype, type, getItem(i), temp,
                        back);
            }
            else
            {
                AsyncImageLoader.getInstance(temp.getContext()).loadData(datatype, type, getItem(i), temp, back);
            }
        }
    }

    /**
     * Holders stay in the container; instantiateItem removes a holder before adding it again, so
     * reuse never adds it twice.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ViewGroup object;
        // Before views are supplied, only the empty holder is attached.
        if (!isRefresh)
        {
            ViewGroup view = mTexts.get(position % mTexts.size());
            view.removeAllViews();
            container.removeView(view);
            container.addView(view);
            object = view;
        }
        else
        {
            View view = mViews.get(position % mViews.size());
            ViewGroup text = mTexts.get(position % mTexts.size());
            text.removeAllViews();
            container.removeView(text);
            text.addView(view);
            container.addView(text);
            object = text;
            view.setId(position);

            if (position >= count - 1)
            {
                AsyncImageLoader.getInstance(container.getContext()).loadDataTheDate(datatype, type, getItem(position),
                        view, back);
            }
            else
            {
                AsyncImageLoader.getInstance(container.getContext()).loadData(datatype, type, getItem(position), view,
                        back);
            }
        }

        return object;
    }
}
