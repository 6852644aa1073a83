/*
 * Builds a reports screen that lists two server notifications, followed by two daily reports
 * stored locally. The screen is opened from the home page's side menu once the application's
 * reInfoList holds both notifications. Notifications keep reads and deletions as comma-terminated
 * id lists in the telrara preferences; daily reports keep them through the ReportBean flag and the
 * DAO. A row is deleted by a right-to-left swipe that exposes a holder view, then a click on that
 * view. The helpers read rows by child index, so every row must be laid out on screen.
 */
package com.telrara.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrara.Looping;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.ReportBean;
import com.telrara.data.dao.ReportBeanDao;
import com.telrara.module.home.CePage;
import com.telrara.module.home.HomePage;
import com.telrara.standin.ServerStandIn;
import com.telrara.usercenter.FragmentReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The reports screen lists the server's notifications and the daily reports, marks, opens and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * One day in milliseconds, used to date the two stored reports.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private ServerStandIn.Notification sale;
    private ReportBean yesterday, earlier;
    private FragmentReport screen;
    private ListView list;
    private SharedPreferences prefs;

    @Before
    public void open() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        server.reset();
        sale = server.addNotification("新品上市", "小猪二代到货啦", "2024-05-01");
        server.addNotification("系统维护", "今晚十点维护", "2024-05-02");
        TelraRaApplication.userInfo.setUuid("1001");
        long now = System.currentTimeMillis();
        // Flag 0 leaves yesterday's report unread, so row 2 shows its mark; flag 1 marks the
        // earlier one read, so row 3 shows none.
        yesterday = report(new Date(now - DAY), 0, 0);
        earlier = report(new Date(now - 3 * DAY), 2, 1);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("telrara", Context.MODE_PRIVATE);

        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // The notifications arrive after the home page opens; the screen is opened only once both
        // are in reInfoList, or it would list fewer rows.
        Looping.until(() -> TelraRaApplication.getInstance().reInfoList.size() == 2);
        screen = Menu.open(home, R.id.report, FragmentReport.class);
        list = (ListView) screen.findViewById(R.id.list);
        Looping.idle(100);
    }

    @Test
    public void listsMarksAndOpensAReportAtItsDate() {
        assertEquals("消息通知", ((TextView) screen.findViewById(R.id.title_bar_text)).getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("新品上市", text(0, R.id.title));
        assertEquals("当日环境综合报告", text(2, R.id.title));
        Date d = yesterday.getTime();
        // Date.getMonth is zero-based, hence the + 1 in the expected month label.
        assertEquals((d.getMonth() + 1) + "月" + d.getDate() + "日", text(2, R.id.date));
        assertEquals(View.VISIBLE, mark(0));
        assertEquals(View.VISIBLE, mark(2));
        assertEquals(View.INVISIBLE, mark(3));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(View.INVISIBLE, mark(0));
        // Reading a notification appends its id and a comma to readreport, and sets the in-memory
        // entry's read flag to 1.
        assertEquals(sale.id + ",", prefs.getString("readreport", ""));
        assertEquals(1, TelraRaApplication.getInstance().reInfoList.get(0).getReadFlag());

        list.performItemClick(list.getChildAt(2), 2, 2);
        // Opening a daily report stores flag 1 for it and starts CePage with the report time in
        // milliseconds under "time".
        assertEquals(1, dao().load(yesterday.getId()).getFlag());
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CePage.class.getName(), opened.getComponent().getClassName());
        assertEquals(d.getTime(), opened.getLongExtra("time", 0));
        assertEquals(screen.getString(R.string.ce_th_title), opened.getStringExtra("click"));

        // deleting another row redraws the list: both read rows stay read
        deleteRow(1);
        assertEquals(View.INVISIBLE, mark(0));
        assertEquals(View.INVISIBLE, mark(1));
    }

    @Test
    public void swipeThenHolderDeletesANotificationAndADailyReport() {
        deleteRow(0);
        assertEquals(3, list.getAdapter().getCount());
        // A deleted notification is kept in deletereport as its id plus a comma and leaves
        // reInfoList, so the remaining notification moves up to row 0.
        assertEquals(sale.id + ",", prefs.getString("deletereport", ""));
        assertEquals(1, TelraRaApplication.getInstance().reInfoList.size());
        assertEquals("系统维护", text(0, R.id.title));

        // Row 1 is now yesterday's report, after the single remaining notification; deleting it
        // removes it from the DAO and leaves the earlier report first in getReportList.
        deleteRow(1);
        assertEquals(2, list.getAdapter().getCount());
        assertNull(dao().load(yesterday.getId()));
        assertEquals(1, dao().loadAll().size());
        assertEquals(earlier.getId(), TelraRaApplication.getInstance().getReportList().get(0).getId());
    }

    private void deleteRow(int position) {
        View row = list.getChildAt(position);
        // Touches at the row's vertical centre, starting 10 px in from the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // The gesture runs DOWN, a 40 px move that starts the drag, a move to x = 10, then UP, 20
        // ms apart and all sharing one down time.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y, 0));
        View holder = row.findViewById(R.id.holder);
        // A full swipe scrolls the row left by exactly the holder's width, which exposes the
        // holder for the click.
        assertEquals(holder.getWidth(), row.getScrollX());
        holder.performClick();
        // Idles so the list redraws after the deletion before any row is read again.
        Looping.idle(100);
    }

    private String text(int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private int mark(int position) {
        return list.getChildAt(position).findViewById(R.id.tvmessage).getVisibility();
    }

    private static ReportBeanDao dao() {
        return TelraRaApplication.getReportBeanDao();
    }

    /**
     * Inserts a daily report for user 1001; its getId then serves the DAO loads in the tests.
     */
    private static ReportBean report(Date time, int record, int flag) {
        ReportBean r = new ReportBean();
        r.setUuid("1001");
        r.setTime(time);
        r.setRecord(record);
        r.setFlag(flag);
        dao().insert(r);
        return r;
    }
}
