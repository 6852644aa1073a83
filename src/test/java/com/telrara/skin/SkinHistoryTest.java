/*
 * Stores skin readings for user 1001 and checks how the history page charts them. The main test
 * opens the page from the skin test screen and steps the day pager back to yesterday. It then
 * switches to the week, month and year views. Each time, shows waits until the current chart holds
 * forehead readings in set 0 and nose readings in set 1, with no forehead value in set 2. The test
 * also checks that an area's checkbox hides its data set in every chart. Two more tests check the
 * day label after the spring clock change, and check through QueryFactory that month series end on
 * the month's last day.
 */
package com.telrara.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.telrara.Looping;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.QueryFactory;
import com.telrara.data.dao.SkinBean;
import com.telrara.module.home.HomePage;
import com.telrara.skintest.SkinDetailPage;
import com.telrara.skintest.SkinTestActivity;
import com.telrara.standin.ServerStandIn;
import com.telrara.util.PigUtil;
import com.telrara.view.SmartLineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The skin history draws the stored readings of the four areas per day, week, month and year. */
@RunWith(RobolectricTestRunner.class)
public class SkinHistoryTest {
    /**
     * One hour and one day in milliseconds, for placing readings relative to today's midnight.
     */
    private static final long HOUR = 60 * 60 * 1000L, DAY = 24 * HOUR;
    private SkinDetailPage page;

    @Test
    public void readingsShowPerPeriodAndTheCheckboxesHideAnArea() throws Exception {
        TelraRaApplication.userInfo.setUuid("1001");
        TelraRaApplication.userInfo.setUsername("小美");
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Today's local midnight; the stored readings are placed as offsets from it.
        long today = midnight.getTimeInMillis();
        store(new Date(today - 9 * DAY - 1000), null, null, 2800); // the first reading, body only, late in its day
        // Yesterday at 11:00, the page one step back from today.
        Date yesterday = new Date(today - DAY + 11 * HOUR);
        Date recent = new Date();
        // Each time gets a forehead-only row and a nose-only row, with the other areas null.
        for (Date time : new Date[] { yesterday, recent }) {
            store(time, 3393, null, null); // forehead 45 %
            store(time, null, 3054, null); // nose 60 %
        }
        // Expected chart values: the raw readings converted by PigUtil.getFhp and compared within
        // 0.01.
        float forehead = PigUtil.getFhp(3393), nose = PigUtil.getFhp(3054);

        SkinTestActivity test = Robolectric.buildActivity(SkinTestActivity.class).setup().get();
        // The close button on the skin test title bar starts the history page; the intent it
        // started is replayed to build that page.
        test.findViewById(R.id.title_bar_close).performClick();
        Intent history = shadowOf(test).getNextStartedActivity();
        assertEquals(SkinDetailPage.class.getName(), history.getComponent().getClassName());
        page = Robolectric.buildActivity(SkinDetailPage.class, history).setup().get();
        assertEquals("小美的皮肤数据", text(R.id.titlebar_txt_title));

        // The day pager opens at today; one page back is yesterday.
        final ViewPager days = (ViewPager) page.findViewById(R.id.page_env_result_viewpager_day);
        // The pager's adapter is set later, and the count check below only makes sense once it
        // exists.
        Looping.until(() -> days.getAdapter() != null);
        Looping.idle(200);
        // The pager opens on its last page, which is today.
        assertEquals(days.getAdapter().getCount() - 1, days.getCurrentItem());
        page.findViewById(R.id.widget_direction_left).performClick();
        SmartLineChart day = shows(R.id.page_env_result_viewpager_day, 13, forehead, nose);
        assertEquals(new SimpleDateFormat("yyyy年    MM月    dd日").format(yesterday), text(R.id.widget_direction_content));
        // Four visible data sets, one per area, before any checkbox is touched.
        assertEquals(4, day.getVisibleDataSets().size());

        // Clicking skin_nose hides the nose set at index 1, leaving three visible.
        page.findViewById(R.id.skin_nose).performClick();
        List<LineDataSet> shown = day.getVisibleDataSets();
        assertEquals(3, shown.size());
        assertFalse(shown.contains(day.getDataCurrent().getDataSets().get(1)));

        page.findViewById(R.id.widget_date_week).performClick();
        // The week chart has 7 points, and its label joins the year and WEEK_OF_YEAR with the
        // spacing shown.
        shows(R.id.page_env_result_viewpager_week, 7, forehead, nose);
        Calendar cal = Calendar.getInstance();
        assertEquals(cal.get(Calendar.YEAR) + "年    " + cal.get(Calendar.WEEK_OF_YEAR) + "周",
                text(R.id.widget_direction_content));

        page.findViewById(R.id.widget_date_month).performClick();
        // The month chart has 11 points, and its label is the year and the one-based month.
        shows(R.id.page_env_result_viewpager_mouth, 11, forehead, nose);
        assertEquals(cal.get(Calendar.YEAR) + "年    " + (cal.get(Calendar.MONTH) + 1) + "月",
                text(R.id.widget_direction_content));

        page.findViewById(R.id.widget_date_year).performClick();
        // The year chart has 12 points.
        SmartLineChart year = shows(R.id.page_env_result_viewpager_year, 12, forehead, nose);
        assertEquals(cal.get(Calendar.YEAR) + "年", text(R.id.widget_direction_content));
        // The hidden area stays hidden in the charts drawn later; checking it again shows it.
        assertEquals(3, year.getVisibleDataSets().size());
        page.findViewById(R.id.skin_nose).performClick();
        assertEquals(4, year.getVisibleDataSets().size());
        // The day chart drawn earlier also shows all four again, so the checkbox state reaches
        // every chart, not just the current one.
        assertEquals(4, day.getVisibleDataSets().size());

        // From the side menu it opens at today.
        ServerStandIn.start().reset();
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        page = Menu.open(home, R.id.histroy, SkinDetailPage.class);
        Looping.idle(300);
        // Opened without a time, the page lands on today and is labelled with today's date.
        assertEquals(new SimpleDateFormat("yyyy年    MM月    dd日").format(recent), text(R.id.widget_direction_content));
    }

    @Test
    public void dayPageOfARequestedTimeAfterTheClocksGoForward() throws Exception {
        // The default zone is saved and restored in finally, so later tests keep their own zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin")); // summer time from 30 March 2025
        try {
            TelraRaApplication.userInfo.setUuid("1001");
            // A reading dated before the clock change, parsed in Berlin time.
            store(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2025-03-28 10:00"), 3393, null, null);
            Intent history = new Intent(TelraRaApplication.getInstance(), SkinDetailPage.class)
                    .putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2025-04-03 00:30").getTime());
            page = Robolectric.buildActivity(SkinDetailPage.class, history).setup().get();
            Looping.until(() -> ((ViewPager) page.findViewById(R.id.page_env_result_viewpager_day)).getAdapter() != null);
            assertEquals("2025年    04月    03日", text(R.id.widget_direction_content));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aMonthsChartEndsWithItsLastDay() {
        TelraRaApplication.userInfo.setUuid("1001");
        store(new Date(124, 6, 31, 12, 0), 3393, null, null); // 31 July 2024
        store(new Date(124, 2, 1, 12, 0), 3054, null, null); // 1 March 2024
        float forehead = PigUtil.getFhp(3393);
        // get(0) is the forehead series and index 10 its last point, which must hold the 31 July
        // reading.
        assertEquals(forehead, QueryFactory.queryByMonth(QueryFactory.SKIN, new Date(124, 6, 1)).get(0).get(10).getVal(), 0.01f);
        // the month until now, on its last day
        assertEquals(forehead, QueryFactory.queryByTheMonth(QueryFactory.SKIN, new Date(124, 6, 31, 18, 0)).get(0).get(10).getVal(), 0.01f);
        // February's last point holds none of March
        assertEquals(0f, QueryFactory.queryByMonth(QueryFactory.SKIN, new Date(124, 1, 1)).get(0).get(10).getVal(), 0f);
    }

    /**
     * Inserts one reading for user 1001; an area passed as null is left unmeasured, so one call
     * can feed a single area.
     */
    private static void store(Date time, Integer forehead, Integer nose, Integer body) {
        SkinBean skin = new SkinBean();
        skin.setUuid("1001");
        skin.setForehead(forehead);
        skin.setNose(nose);
        skin.setBody(body);
        skin.setTime(time);
        TelraRaApplication.getSkinBeanDao().insert(skin);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Waits until the pager's current chart holds the loaded readings, and returns it. */
    private SmartLineChart shows(int pagerId, final int points, final float forehead, final float nose)
            throws Exception {
        final ViewPager pager = (ViewPager) page.findViewById(pagerId);
        // A one-element array lets the lambda hand back the chart it found, because captured
        // locals must be effectively final.
        final SmartLineChart[] chart = new SmartLineChart[1];
        Looping.until(() -> {
            // The current page's view is looked up by the current item used as a view id, so each
            // page must carry its position as its id.
            View current = pager.getAdapter() == null ? null : pager.findViewById(pager.getCurrentItem());
            chart[0] = current == null ? null : (SmartLineChart) current.findViewById(R.id.env_emr_chart);
            return chart[0] != null && chart[0].getDataCurrent().getXVals().size() == points
                    && has(chart[0], 0, forehead) && has(chart[0], 1, nose) && !has(chart[0], 2, forehead);
        });
        assertTrue(pager.isShown());
        return chart[0];
    }

    /**
     * True if any entry of the given set lies within 0.01 of value, which absorbs float rounding
     * in the converted readings.
     */
    private static boolean has(SmartLineChart chart, int set, float value) {
        for (Entry e : chart.getDataCurrent().getDataSets().get(set).getYVals())
            if (Math.abs(e.getVal() - value) < 0.01)
                return true;
        return false;
    }
}
