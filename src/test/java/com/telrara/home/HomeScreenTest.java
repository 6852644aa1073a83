package com.telrara.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrara.Looping;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.ReportBean;
import com.telrara.module.home.HomePage;
import com.telrara.module.home.PathDrawable;
import com.telrara.module.home.TelraRaSeekBar;
import com.telrara.standin.DeviceStandIn;
import com.telrara.util.MeasureUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/** The home screen measures on open and on a pull down, shows the three results and writes the day's report. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void showsTheReadingAndWritesTheDayReportThenMeasuresAgainOnAPullDown() throws Exception {
        DeviceStandIn device = Home.connect();
        HomePage home = Home.open();

        View th = home.findViewById(R.id.page_env_result_th);
        assertEquals("25.0℃", text(th, R.id.asse_result_txt_t));
        assertEquals("50%", text(th, R.id.asse_result_txt_percent));
        assertEquals("舒适", text(th, R.id.asse_result_txt_desc));
        assertEquals(50, ((SeekBar) th.findViewById(R.id.asse_result_img_seek)).getProgress());
        // 25 degC and 50 % is a comfort index of 80 (hot): the row shows the alarm
        assertEquals(color(R.color.ce_th_alarm_bg), background(th));
        View uvi = home.findViewById(R.id.page_env_result_uvi);
        // UV 3.0 reads weak, and its row keeps the normal colour.
        assertEquals("UV 3.0", text(uvi, R.id.asse_result_txt_percent));
        assertEquals("弱", text(uvi, R.id.asse_result_txt_desc));
        assertEquals(color(R.color.ce_uvi_bg), background(uvi));
        View emr = home.findViewById(R.id.page_env_result_emr);
        assertEquals("弱", text(emr, R.id.asse_result_txt_desc));
        assertEquals(color(R.color.ce_emr_bg), background(emr));
        // The measuring state text stays hidden until a pull down starts a new reading.
        assertEquals(View.GONE, home.findViewById(R.id.page_env_ce_txt_state).getVisibility());
        // The overall level is read as the drawable resource that the progress bar's background
        // was made from.
        assertEquals(R.drawable.level_ce_normal, level(home));
        List<ReportBean> reports = TelraRaApplication.getReportBeanDao().loadAll();
        assertEquals(1, reports.size());
        // The report's record follows the overall level, as the later steps show: 1 for normal
        // here, 0 for good and 2 for bad.
        assertEquals(1, reports.get(0).getRecord());
        assertEquals("1001", reports.get(0).getUuid());

        // cool, little UV and a weak field: good overall (the field is compared in thousandths of a volt)
        device.temperature = 10.0;
        device.setUv(1.0);
        device.setField(0.5);
        pullDown(home);
        // Checked before idling: the state text shows while the new reading is still under way.
        assertEquals(View.VISIBLE, home.findViewById(R.id.page_env_ce_txt_state).getVisibility());
        Looping.idle(1500);
        assertEquals("10.0℃", text(th, R.id.asse_result_txt_t));
        assertEquals(color(R.color.ce_th_bg), background(th));
        assertEquals("UV 1.0", text(uvi, R.id.asse_result_txt_percent));
        assertEquals(R.drawable.level_ce_good, level(home));
        reports = TelraRaApplication.getReportBeanDao().loadAll();
        // There is still a single report, so the day's report is updated in place rather than a
        // new one added.
        assertEquals(1, reports.size());
        assertEquals(0, reports.get(0).getRecord());

        // hot, strong UV and a strong field: bad overall, every row alarmed
        device.temperature = 30.0;
        device.humidity = 60.0;
        device.setUv(11.0);
        device.setField(3.2);
        pullDown(home);
        Looping.idle(1500);
        assertEquals(R.drawable.level_ce_bad, level(home));
        assertEquals(color(R.color.ce_th_alarm_bg), background(th));
        assertEquals(color(R.color.ce_uvi_alarm_bg), background(uvi));
        assertEquals(color(R.color.ce_emr_alarm_bg), background(emr));
        // A field of 3.2 reads strong here, as it does on the detail page.
        assertEquals("强", text(emr, R.id.asse_result_txt_desc));
        assertEquals(2, TelraRaApplication.getReportBeanDao().loadAll().get(0).getRecord());

        // a report the user has read is left as it is
        ReportBean read = TelraRaApplication.getReportBeanDao().loadAll().get(0);
        // Flag 1 marks the report as read; the good reading below must then leave record 2 and the
        // flag as they are.
        read.setFlag(1);
        TelraRaApplication.getReportBeanDao().update(read);
        device.temperature = 10.0;
        device.humidity = 50.0;
        device.setUv(1.0);
        device.setField(0.5);
        pullDown(home);
        Looping.idle(1500);
        assertEquals(R.drawable.level_ce_good, level(home));
        ReportBean kept = TelraRaApplication.getReportBeanDao().loadAll().get(0);
        assertEquals(2, kept.getRecord());
        assertEquals(1, kept.getFlag());
    }

    @Test
    public void aHomePageFinishedByTheScanScreenNoLongerListens() throws Exception {
        DeviceStandIn device = Home.connect();
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
        HomePage home = controller.get();
        Looping.idle(1000);
        // ScanningActivity finishes the home screen after a bind, without closing the link
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(HomePage.FINISH_ACTIVITY));
        Looping.idle(100);
        assertTrue(home.isFinishing());
        // Running the teardown lifecycle lets the page stop listening before the link drops.
        controller.pause().stop().destroy();
        // Drains what the page started earlier, so any intent started after the drop is caught
        // below.
        while (shadowOf(home).getNextStartedActivity() != null)
            ;

        device.dropLink();
        Looping.idle(500);
        // A destroyed page must start nothing when the link drops.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withNoDeviceConnectedItOpensTheScanScreen() throws Exception {
        // There is only a signed-in user and no connection, so opening the home screen must start
        // the scan screen straight away.
        TelraRaApplication.userInfo.setUuid("1001");
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.telrara.bluetooth.ScanningActivity", started.getComponent().getClassName());
    }

    @Test
    public void theSeekBarsScaleTheirSizesOnce() throws Exception {
        TelraRaSeekBar bar = new TelraRaSeekBar(RuntimeEnvironment.getApplication());
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(240, 30);
        params.leftMargin = 24;
        // Scales the 24 margin once; measuring afterwards must not scale it again.
        bar.setLayoutParamsAuto(params);
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals((int) MeasureUtil.getWidthSize(24), params.leftMargin);

        PathDrawable path = new PathDrawable();
        // Called twice with the same sizes, the width must still be 160 scaled just once.
        path.getPath(100, 10, 0);
        path.getPath(100, 10, 0);
        assertEquals(MeasureUtil.getWidthSize(160), path.getWidth(), 0.01f);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textDrawnWithAPaintIsAsLargeAsATextViewsOnADenseScreen() throws Exception {
        // the sizes are measured once per run: measure this screen, and let the next test measure its own
        Field measured = MeasureUtil.class.getDeclaredField("init");
        measured.setAccessible(true);
        // Clearing the private init flag by reflection makes init measure again under xhdpi.
        measured.setBoolean(null, false);
        try {
            MeasureUtil.init(RuntimeEnvironment.getApplication());
            TextView text = new TextView(RuntimeEnvironment.getApplication());
            MeasureUtil.setTextSize(text, 20);
            Paint paint = new Paint();
            MeasureUtil.setTextSize(paint, 20);
            // A TextView and a Paint given the same size, 20, must end up with the same pixel
            // size.
            assertEquals(text.getTextSize(), paint.getTextSize(), 0.01f);
        } finally {
            measured.setBoolean(null, false);
        }
    }

    /** Drags the content down past the header and lets go, as a finger does. */
    static void pullDown(HomePage home) {
        View content = home.findViewById(R.id.page_env_linear_contentSection);
        long t = SystemClock.uptimeMillis();
        // Touches start at the content's horizontal middle, 10 px from its top.
        float x = content.getWidth() / 2f;
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves go to y 40, 100, 160, 220, 280, 340 and 400, each timed y ms after the down,
        // before lifting at 500 ms.
        for (int y = 40; y <= 400; y += 60)
            content.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // Rows use plain colour backgrounds; any other drawable would fail the cast.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static int color(int id) {
        // Resolves colour resources so they can be compared with the rows' backgrounds.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static int level(HomePage home) {
        ProgressBar bar = (ProgressBar) home.findViewById(R.id.page_env_progress_test);
        return shadowOf(bar.getBackground()).getCreatedFromResId();
    }
}
