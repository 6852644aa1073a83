package com.telrara.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrara.TelraRaApplication;
import com.telrara.bluetooth.BluetoothConstant;
import com.telrara.data.dao.CeBean;
import com.telrara.data.dao.CeBeanDao;
import com.telrara.standin.ServerStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * What the device tests share: the server stand-in, a logged-in user, the phone's id, the looper,
 * and what the app tells its listeners ("connect", "disconnect", "discovered", "measured <type>").
 */
abstract class DeviceTestBase implements TelraRaApplication.OnBluetoothWriteReadListener,
        TelraRaApplication.OnNotificationListener {

    /**
     * A fixed device id, so every test reports the same phone.
     */
    static final String PHONE = "860000000000001";
    ServerStandIn server;
    TelraRaApplication app;
    final List<String> events = new ArrayList<String>();
    final List<CeBean> measured = new ArrayList<CeBean>();

    @Before
    public void startPhone() {
        server = ServerStandIn.start();
        // Reset, so that nothing an earlier test left carries over.
        server.reset();
        app = (TelraRaApplication) RuntimeEnvironment.getApplication();
        // Rows the app stores carry this uuid; HistoryTest checks for it.
        TelraRaApplication.userInfo.setUuid("1001");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(PHONE);
        BluetoothConstant.clear(); // a new process starts with no characteristics
        // Frames come only as the test lets time pass: the scan screen's waves never end, and a
        // frame that moves the clock on by itself would keep idle() busy for ever.
        ShadowChoreographer.setPaused(true);
        // Registered as both listener types; the casts pick which addListener overload runs.
        app.addListener((TelraRaApplication.OnBluetoothWriteReadListener) this);
        app.addListener((TelraRaApplication.OnNotificationListener) this);
    }

    public void onConnect() {
        events.add("connect");
    }

    public void onDisconnect() {
        events.add("disconnect");
    }

    public void onDiscovered(boolean state) {
        events.add("discovered");
    }

    public void onRead(int type, Object obj) {
        events.add("measured " + type);
        // The app passes a CeBean here; anything else fails the test at this cast.
        measured.add((CeBean) obj);
    }

    public void onWrite(String key, String address, String value) {
    }

    public void onRead(String key, String address, String value) {
    }

    /**
     * Runs the main looper a frame at a time (the scan screen's waves redraw every frame) and lets
     * the app's HTTP threads work, until done holds; at most 20 s.
     */
    static void until(BooleanSupplier done) {
        // 20 s in nanoseconds; nanoTime does not follow changes to the wall clock.
        long end = System.nanoTime() + 20000000000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            // 20 ms of looper time each round, then 5 ms of real time for the HTTP threads.
            idle(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a timeout fails here and not in a later step.
        assertTrue(done.getAsBoolean());
    }

    /** Waits out the turn of a half hour when it is near: history times count back from the last one. */
    static void inOneHalfHour() throws InterruptedException {
        // At 10 s before a half hour this is 10,000 ms, under 20,000, so the wait is 10.5 s.
        long toNextHalfHour = 30 * 60 * 1000 - System.currentTimeMillis() % (30 * 60 * 1000);
        if (toNextHalfHour < 20000) // both reads must fall in the same half hour
            Thread.sleep(toNextHalfHour + 500);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Links the app to the device as its screens do, and lets the history on connect run. */
    void connect(String mac) {
        int before = events.size();
        app.connection(mac);
        // Only events after this call count, so a "discovered" from an earlier link does not end
        // the wait.
        until(() -> events.subList(before, events.size()).contains("discovered"));
        // Half a second more for the history read that follows discovery.
        idle(500);
    }

    /** Measures once as the home page's refresh does; returns the row the listeners heard of. */
    CeBean measure() {
        int before = measured.size();
        TelraRaApplication.writeCeFirst(TelraRaApplication.TYPE_CE_ALL);
        // Likewise, only rows heard after this write count.
        until(() -> measured.size() > before);
        idle(500);
        return measured.get(measured.size() - 1);
    }

    /** The scan dialog's list once it shows n rows. */
    static ListView listed(int n) {
        // Waits for both the dialog and n rows, since rows arrive as the scan finds devices.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).getChildCount() == n);
        return find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    /** Ticks the row (none: as ticked already) and presses the dialog's first button. */
    static void choose(ListView list, int row) {
        // A negative row clicks nothing.
        if (row >= 0)
            list.getChildAt(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView find(View v) {
        // Depth first; the first ListView found wins.
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    static List<CeBean> rows(int type) {
        // Rows of one type, newest first, in the order HistoryTest compares them with R.
        return TelraRaApplication.getCeBeanDao().queryBuilder().where(CeBeanDao.Properties.Type.eq(type))
                .orderDesc(CeBeanDao.Properties.Time).list();
    }
}
