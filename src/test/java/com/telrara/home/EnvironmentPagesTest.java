package com.telrara.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.telrara.Looping;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.CeBean;
import com.telrara.module.home.AbsFragment;
import com.telrara.data.dao.DataParser;
import com.telrara.module.home.CePage;
import com.telrara.module.home.HomePage;
import com.telrara.module.home.SmartSltPopupWindow;
import com.telrara.module.home.TipActivity;
import com.telrara.standin.DeviceStandIn;
import com.telrara.view.SmartBarLineChartBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The detail pages open from the result rows, switch through the title's popup and show texts, tips and history. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentPagesTest {

    @Test
    public void theTitlePopupSwitchesPagesAndEachShowsTheFreshReadingAndItsTips() throws Exception {
        DeviceStandIn device = Home.connect();
        HomePage home = Home.open();
        CePage ce = open(home, R.id.page_env_result_uvi);
        assertEquals("紫外线", text(ce, R.id.titlebar_txt_title));
        // The row tapped on the home screen decides which fragment is visible first.
        assertFalse(fragment(ce, R.id.page_env_results_uvi).isHidden());
        assertTrue(fragment(ce, R.id.page_env_results_th).isHidden());
        View uvi = fragment(ce, R.id.page_env_results_uvi).getView();
        assertEquals("（弱）", text(uvi, R.id.env_uvi_uva_strong_level));
        assertEquals("（PA+）", text(uvi, R.id.env_uvi_uva_pa_level));
        assertEquals("（SPF15）", text(uvi, R.id.env_uvi_spf_strong_level));
        assertEquals(ce.getResources().getStringArray(R.array.uvb_prompts)[1], text(uvi, R.id.env_uvi_uvb_desc));
        // The tip's params extra is the last path segment of the URL the page's WebView loaded.
        assertTip(ce, uvi, "http://tips.example/MUP008/Tips/TipTitle/type/UV-2", "UV-2");

        // the popup lists the other two pages; the page chosen asks the device for a fresh reading
        device.setField(3.2);
        // The field is set to 3.2 before switching, because the switch is what reads again. It
        // yields the strong level and mag_prompts entry 2.
        choose(ce, "电磁场");
        assertEquals("电磁场", text(ce, R.id.titlebar_txt_title));
        assertFalse(fragment(ce, R.id.page_env_results_emr).isHidden());
        View emr = fragment(ce, R.id.page_env_results_emr).getView();
        assertEquals("（强）", text(emr, R.id.env_emr_detail_strong_level));
        assertEquals(ce.getResources().getStringArray(R.array.mag_prompts)[2], text(emr, R.id.env_emr_detail_desc));
        assertTip(ce, emr, "http://api.tips.example/MUP008/Tips/TipTitle/type/mag-3", "mag-3");

        // 20 degC at 45 % is comfortable
        device.temperature = 20.0;
        device.humidity = 45.0;
        choose(ce, "温湿度");
        View th = fragment(ce, R.id.page_env_results_th).getView();
        assertEquals("（舒适）", text(th, R.id.env_th_bfeel_strong_level));
        assertEquals("舒适，最可接受", text(th, R.id.env_th_bfeel_desc));
        // Temperature and humidity are shown with one decimal, inside full-width brackets.
        assertEquals("（20.0℃）", text(th, R.id.env_th_t_strong_level));
        assertEquals("（45.0%）", text(th, R.id.env_th_h_strong_level));
        assertTip(ce, th, "http://api.tips.example/MUP008/Tips/TipTitle/type/temp-2", "temp-2");
    }

    @Test
    public void historyChartsAreDrawnFromTheStoredRowsAndPagedWithTheArrows() throws Exception {
        DeviceStandIn device = Home.connect();
        device.temperature = 22.2;
        device.humidity = 55.5;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        store(day.getTime(), 222, 555); // later in its day than the time now
        HomePage home = Home.open();
        CePage ce = open(home, R.id.page_env_result_th);
        View th = fragment(ce, R.id.page_env_results_th).getView();
        ViewPager pager = (ViewPager) th.findViewById(R.id.page_env_result_viewpager_day);
        TextView header = (TextView) th.findViewById(R.id.widget_direction_content);
        // The pager opens on today, so the header shows today's date in the spaced year-month-day
        // pattern.
        assertEquals(DateFormat.format("yyyy年    MM月    dd日", new Date()).toString(), header.getText().toString());

        // one day back is the first day, yesterday: its 22:00-24:00 slot holds the stored row
        th.findViewById(R.id.widget_direction_left).performClick();
        Looping.idle(500);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(DateFormat.format("yyyy年    MM月    dd日", day.getTime()).toString(), header.getText().toString());
        View page = page(pager, 0);
        // Charts are filled after the page is laid out, so the check waits until data is set.
        Looping.until(() -> values(page, R.id.env_th_t_chart) != null);
        // A day chart has 13 entries; an empty slot charts as 0, as the entry before the last
        // shows.
        assertEquals(13, values(page, R.id.env_th_t_chart).size());
        assertEquals(22.2f, values(page, R.id.env_th_t_chart).get(12).getVal(), 0.01f);
        assertEquals(0f, values(page, R.id.env_th_t_chart).get(11).getVal(), 0.01f);
        assertEquals(55.5f, values(page, R.id.env_th_h_chart).get(12).getVal(), 0.01f);

        // the month range opens on this month, whose chart holds today's reading too
        th.findViewById(R.id.widget_date_month).performClick();
        Looping.idle(500);
        ViewPager months = (ViewPager) th.findViewById(R.id.page_env_result_viewpager_mouth);
        // Each range has its own pager, so choosing month shows the month pager and hides the day
        // one.
        assertEquals(View.VISIBLE, months.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, so MONTH + 1 is the month shown, without a leading zero.
        assertEquals(now.get(Calendar.YEAR) + "年    " + (now.get(Calendar.MONTH) + 1) + "月", header.getText().toString());
        View month = page(months, months.getCurrentItem());
        Looping.until(() -> values(month, R.id.env_th_t_chart) != null);
        assertTrue(holds(values(month, R.id.env_th_t_chart), 22.2f));

        th.findViewById(R.id.widget_date_week).performClick();
        Looping.idle(500);
        // The week number comes from the default Calendar's WEEK_OF_YEAR, so the expected header
        // follows the locale's week rules.
        assertEquals(now.get(Calendar.YEAR) + "年    " + now.get(Calendar.WEEK_OF_YEAR) + "周", header.getText().toString());
        th.findViewById(R.id.widget_date_year).performClick();
        Looping.idle(500);
        assertEquals(now.get(Calendar.YEAR) + "年", header.getText().toString());
        ViewPager years = (ViewPager) th.findViewById(R.id.page_env_result_viewpager_year);
        View year = page(years, years.getCurrentItem());
        Looping.until(() -> values(year, R.id.env_th_t_chart) != null);
        // The year chart has one entry per month so far: in March MONTH is 2, giving 3 entries.
        assertEquals(now.get(Calendar.MONTH) + 1, values(year, R.id.env_th_t_chart).size());
        assertTrue(holds(values(year, R.id.env_th_t_chart), 22.2f));
    }

    @Test
    public void withNoDateToOpenOnTheDayPagesStillGetChartsAndPage() throws Exception {
        Home.connect();
        HomePage home = Home.open();
        // Draining the intents HomePage already started leaves the CePage intent as the next one.
        while (shadowOf(home).getNextStartedActivity() != null)
            ;
        home.findViewById(R.id.page_env_result_th).performClick();
        // Unlike open, the page gets no idle time before the refresh below.
        CePage ce = Robolectric.buildActivity(CePage.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -2);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        Calendar next = (Calendar) start.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        int[] ids = { R.id.page_env_results_th, R.id.page_env_results_uvi, R.id.page_env_results_emr };
        for (int id : ids)
            ((AbsFragment) fragment(ce, id)).refresh(new Object[] { start.getTime(), null, 0, null });
        Looping.idle(1500);
        for (int id : ids) {
            View view = fragment(ce, id).getView();
            ViewPager pager = (ViewPager) view.findViewById(R.id.page_env_result_viewpager_day);
            // page throws if item 0 was not built, so this asserts that each day pager made its
            // first page.
            page(pager, 0);
            view.findViewById(R.id.widget_direction_right).performClick();
            Looping.idle(500);
            // One step right from the first day moves to item 1, the day after the start.
            assertEquals(1, pager.getCurrentItem());
            assertEquals(DateFormat.format("yyyy年    MM月    dd日", next.getTime()).toString(),
                    text(view, R.id.widget_direction_content));
        }
    }

    @Test
    public void theTitlePopupListsTheItemsOfItsLastRefresh() throws Exception {
        Home.connect();
        CePage ce = open(Home.open(), R.id.page_env_result_th);
        SmartSltPopupWindow popup = new SmartSltPopupWindow(ce, ce.findViewById(R.id.page_env_results_titlebar));
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        items.add(item("紫外线"));
        // The same list is refreshed twice and grows between the calls; the adapter must count the
        // two items of the last refresh.
        popup.Refresh(items);
        items.add(item("电磁场"));
        popup.Refresh(items);
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        Looping.idle(100);
        assertEquals("紫外线", text(list.getChildAt(0), R.id.popup_text));
        // A new list replaces the rows, so once the list lays out again the first row reads the
        // new first label.
        popup.Refresh(Arrays.asList(item("温湿度"), item("电磁场")));
        Looping.idle(100);
        assertEquals("温湿度", text(list.getChildAt(0), R.id.popup_text));
    }

    private static Map<String, String> item(String label) {
        Map<String, String> item = new HashMap<String, String>();
        // imageKey and textKey are the keys each popup item carries; choose reads textKey to find
        // a page.
        item.put("imageKey", String.valueOf(R.drawable.icon_ce_th));
        item.put("textKey", label);
        return item;
    }

    @Test
    public void aStoredRowWithoutAFieldOrUvReadingStillBecomesChartData() {
        CeBean row = new CeBean();
        row.setTemp(253);
        row.setHum(555);
        // The first two series are temperature and humidity in units, with 253 becoming 25.3.
        // Series 2 and 3, which come from the UV and field readings left unset, chart as 0.
        List<List<Entry>> data = DataParser.getCeData(Arrays.asList(row));
        assertEquals(25.3f, data.get(0).get(0).getVal(), 0.01f);
        assertEquals(55.5f, data.get(1).get(0).getVal(), 0.01f);
        assertEquals(0f, data.get(2).get(0).getVal(), 0f);
        assertEquals(0f, data.get(3).get(0).getVal(), 0f);
    }

    private static boolean holds(List<? extends Entry> values, float value) {
        // Matches within 0.01 anywhere in the chart, because which slot holds a value depends on
        // when the test runs.
        for (Entry e : values)
            if (Math.abs(e.getVal() - value) < 0.01f)
                return true;
        return false;
    }

    /** Taps the row on the home screen and opens the detail page it starts. */
    static CePage open(HomePage home, int row) throws Exception {
        // Draining first means the intent checked is the one this tap starts; the idle lets the
        // page's reading and charts arrive.
        while (shadowOf(home).getNextStartedActivity() != null)
            ;
        home.findViewById(row).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CePage.class.getName(), intent.getComponent().getClassName());
        CePage ce = Robolectric.buildActivity(CePage.class, intent).setup().get();
        Looping.idle(1500);
        return ce;
    }

    static Fragment fragment(CePage ce, int id) {
        // Each fragment is found by the id of its slot in the page.
        return ce.getSupportFragmentManager().findFragmentById(id);
    }

    /** Opens the title's popup and picks the page named. */
    private static void choose(CePage ce, String name) {
        ce.findViewById(R.id.titlebar_linear).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // The popup lists only the two pages not shown.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            @SuppressWarnings("unchecked")
            String label = ((java.util.Map<String, String>) list.getAdapter().getItem(i)).get("textKey");
            if (label.equals(name))
                list.performItemClick(null, i, i);
        }
        assertFalse(popup.isShowing());
        // The wait lets the chosen page's fresh reading arrive before its texts are read.
        Looping.idle(1500);
    }

    private static void assertTip(CePage ce, View page, String url, String params) {
        View web = page.findViewById(R.id.page_env_result_web);
        // The tip WebView must have loaded the expected URL; tapping it then starts TipActivity
        // with params.
        assertEquals(url, shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
        web.performClick();
        Intent tip = shadowOf(ce).getNextStartedActivity();
        assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals(params, tip.getStringExtra("params"));
    }

    private static void store(Date time, int temp, int hum) {
        CeBean bean = new CeBean();
        // The row uses the uuid Home.connect signs in with, type 0 and the history bean type. Its
        // UV and field values are fixed, and the charts are not checked against them.
        bean.setUuid("1001");
        bean.setTemp(temp);
        bean.setHum(hum);
        bean.setUvi(300);
        bean.setEmr(2912);
        bean.setType(0);
        bean.setBeanType(TelraRaApplication.TYPE_HISTORY);
        bean.setTime(time);
        TelraRaApplication.getCeBeanDao().insert(bean);
    }

    /** The chart page the pager shows at that position (MyViewPager gives it the position as its id). */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child wraps a page as its first child. Only the children the pager
            // currently keeps are searched, so a far position is not found.
            View page = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if (page != null && page.getId() == position)
                return page;
        }
        throw new AssertionError("no page " + position);
    }

    private static List<? extends Entry> values(View page, int chart) {
        SmartBarLineChartBase<?, ?> view = (SmartBarLineChartBase<?, ?>) page.findViewById(chart);
        // Returns null until the chart has data, which callers wait on; otherwise it returns the
        // first data set's y values.
        return view.getDataCurrent() == null ? null : view.getDataCurrent().getDataSets().get(0).getYVals();
    }

    private static String text(CePage ce, int id) {
        // Reads a text view anywhere on the page; the View overload below reads one inside a
        // fragment or row.
        return ((TextView) ce.findViewById(id)).getText().toString();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
