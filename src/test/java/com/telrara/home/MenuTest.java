/*
 * Opens the home activity under Robolectric and works its side menu. The title-bar button shows
 * the menu container, and each entry starts a named activity. The reports entry is checked for a
 * red dot that comes from unread reports in the report DAO or from unread server notifications.
 * The unbind entry is followed through to the server call, the cleared bind address and the
 * scanning screen. The menu's views live in the fragment held in R.id.ll1, so every lookup goes
 * through entries() rather than the activity's own view tree.
 */
package com.telrara.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.telrara.Looping;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.ReportBean;
import com.telrara.module.home.HomePage;
import com.telrara.util.MeasureUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

/** The side menu opens from the title bar, leads to its screens, marks unread reports and unbinds the device. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void opensFromTheTitleBarAndLeadsToItsScreens() throws Exception {
        Home.connect();
        HomePage home = Home.open();
        View menu = home.findViewById(R.id.ll1);
        assertEquals(View.GONE, menu.getVisibility());
        home.findViewById(R.id.titlebar_btn_left).performClick();
        // Looper time is run forward before checking visibility, so a delayed show still counts.
        Looping.idle(500);
        assertEquals(View.VISIBLE, menu.getVisibility());
        View entries = entries(home);
        assertEquals("小美", ((android.widget.TextView) entries.findViewById(R.id.tvtouxiang)).getText().toString());

        Intent clock = open(home, R.id.messageset, "com.telrara.usercenter.FragmentClock");
        // The clock screen is started with FLAG_ACTIVITY_NEW_TASK set, and its entry stays
        // selected afterwards.
        assertTrue((clock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(entries.findViewById(R.id.messageset).isSelected());
        open(home, R.id.report, "com.telrara.usercenter.FragmentReport");
        // The history screen gets a "time" extra; the check allows one second of slack below the
        // clock reading taken before the click.
        long before = new Date().getTime();
        Intent history = open(home, R.id.histroy, "com.telrara.skintest.SkinDetailPage");
        assertTrue(history.getLongExtra("time", 0) >= before - 1000);
        open(home, R.id.personset, "com.telrara.usercenter.FragmentPersonSet");
        open(home, R.id.fankui, "com.telrara.usercenter.FragmentFanKui");
        open(home, R.id.tuijian, "com.telrara.usercenter.FragmentTuijian");
    }

    @Test
    public void marksUnreadReportsAndNotifications() throws Exception {
        Home.connect();
        HomePage home = Home.open();
        assertFalse(marked(home));

        // a report from yesterday that was never opened
        ReportBean report = new ReportBean();
        report.setUuid("1001");
        report.setTime(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L));
        report.setRecord(1);
        report.setFlag(0);
        TelraRaApplication.getReportBeanDao().insert(report);
        // A fresh home screen is opened after the insert so its menu reads the stored report.
        home = Home.open();
        assertTrue(marked(home));

        // once it is read, only an unread notification from the server marks the entry
        report.setFlag(1);
        TelraRaApplication.getReportBeanDao().update(report);
        Home.server.addNotification("新品上市", "小猪二代到货啦", "2024-05-01");
        // A new activity starts the notification fetch. The test waits until reInfoList holds the
        // one notification, then pauses and resumes the activity so the menu is checked after the
        // list is filled.
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
        Looping.until(() -> TelraRaApplication.getInstance().reInfoList.size() == 1);
        controller.pause().resume();
        assertTrue(marked(controller.get()));
    }

    @Test
    public void unbindsTheDeviceAtTheServerAndOpensTheScanScreen() throws Exception {
        Home.connect();
        HomePage home = Home.open();
        home.findViewById(R.id.titlebar_btn_left).performClick();
        entries(home).findViewById(R.id.bunding).performClick();
        // await waits up to 5000 ms for one call to that endpoint. The bind address is then polled
        // until it becomes the empty string.
        assertTrue(Home.server.await("Device/UnBindDeviceForcePiggy", 1, 5000));
        Looping.until(() -> "".equals(TelraRaApplication.getInstance().getBindAddress()));
        // The request named the bound device and passed the server's secure check, and the server
        // dropped the binding. The stored "address" preference is left as an empty string rather
        // than removed.
        assertEquals(Home.DEVICE, Home.server.last("Device/UnBindDeviceForcePiggy").get("DeviceID"));
        assertTrue(Home.server.secure("Device/UnBindDeviceForcePiggy"));
        assertNull(Home.server.bindings.get(Home.DEVICE));
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("telrara", Context.MODE_PRIVATE)
                .getString("address", null));
        Intent scan;
        // Started intents are drained until the scanning screen turns up, since other intents may
        // be queued ahead of it. If none is found, scan ends null and getComponent throws, failing
        // the test.
        do {
            scan = shadowOf(home).getNextStartedActivity();
        } while (scan != null && !scan.getComponent().getClassName().endsWith("ScanningActivity"));
        assertEquals("com.telrara.bluetooth.ScanningActivity", scan.getComponent().getClassName());
    }

    @Test
    public void anUnbindAnsweredAfterTheScreenIsLeftStillClearsTheDevice() throws Exception {
        Home.connect();
        // The controller is kept so the activity can be torn down while the unbind request is
        // still unanswered.
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
        Looping.idle(1000);
        controller.get().findViewById(R.id.titlebar_btn_left).performClick();
        entries(controller.get()).findViewById(R.id.bunding).performClick();
        assertTrue(Home.server.await("Device/UnBindDeviceForcePiggy", 1, 5000));
        controller.pause().stop().destroy(); // the answer is handled only after the screen is gone
        Looping.until(() -> "".equals(TelraRaApplication.getInstance().getBindAddress()));
    }

    /** The menu the fragment shows, on top of the layout the menu was made from. */
    private static View entries(HomePage home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.ll1).getView();
    }

    private static Intent open(HomePage home, int entry, String screen) {
        // Empties the queue of started intents so that the next one read is the one this click
        // started.
        while (shadowOf(home).getNextStartedActivity() != null)
            ;
        entries(home).findViewById(entry).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen, started.getComponent().getClassName());
        return started;
    }

    /** The red dot drawn on the reports icon. */
    private static boolean marked(HomePage home) {
        View report = entries(home).findViewById(R.id.report);
        // Reads a single pixel of the reports entry's background bitmap at the point MeasureUtil
        // gives for 43 and 10. Only an exact Color.RED there counts as marked, and a background
        // that is not a BitmapDrawable makes the cast throw.
        int dot = ((BitmapDrawable) report.getBackground()).getBitmap().getPixel(
                (int) MeasureUtil.getWidthSize(43), (int) MeasureUtil.getHeightSize(10));
        return dot == Color.RED;
    }
}
