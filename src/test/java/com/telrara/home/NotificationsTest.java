/*
 * Seeds three server notifications, stores one id in the "deletereport" preference and another in
 * "readreport", opens the home screen and waits for the application's reInfoList to fill. The
 * deleted notification is left out, and the others keep their server order with their title,
 * details, date and a fixed avatar. The id in the read list gets read flag 1 while the other gets
 * 0.
 */
package com.telrara.home;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telrara.Looping;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.bean.ReportInfo;
import com.telrara.standin.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The home screen fetches the server's notifications into the list the menu and the reports screen read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void fetchesTheNotificationsLessTheDeletedOnesAndMarksTheReadOnes() throws Exception {
        Home.connect();
        ServerStandIn.Notification sale = Home.server.addNotification("新品上市", "小猪二代到货啦", "2024-05-01");
        ServerStandIn.Notification down = Home.server.addNotification("系统维护", "今晚十点维护", "2024-05-02");
        ServerStandIn.Notification tip = Home.server.addNotification("健康提示", "多喝水", "2024-05-03");
        RuntimeEnvironment.getApplication().getSharedPreferences("telrara", Context.MODE_PRIVATE).edit()
                .putString("deletereport", down.id + ",").putString("readreport", tip.id + ",").commit();

        Home.open();
        List<ReportInfo> list = TelraRaApplication.getInstance().reInfoList;
        Looping.until(() -> list.size() == 2);
        assertEquals(sale.id, list.get(0).getId());
        assertEquals("新品上市", list.get(0).getTitle());
        assertEquals("小猪二代到货啦", list.get(0).getDetails());
        assertEquals("2024-05-01", list.get(0).getDate());
        assertEquals(0, list.get(0).getReadFlag());
        assertEquals(R.drawable.face4, list.get(0).getAvatar());
        assertEquals(tip.id, list.get(1).getId());
        assertEquals(1, list.get(1).getReadFlag());
    }
}
