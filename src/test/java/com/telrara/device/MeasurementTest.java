/*
 * Drives a DeviceStandIn through the connect and measure helpers from DeviceTestBase. It checks
 * the returned CeBean, the single stored row, the battery level kept in Constant, and the
 * notifications raised when UV or field readings cross the alarm thresholds.
 */
package com.telrara.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.telrara.data.dao.CeBean;
import com.telrara.standin.DeviceStandIn;
import com.telrara.util.Constant;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest extends DeviceTestBase {

    static final String MAC = "C4:BE:84:00:00:41";

    @Test
    public void aMeasurementReadsBothRoundsIntoOneRow() {
        // The readings are set before connecting. The checks below expect temperature and humidity
        // back in tenths (26.3 to 263, 45.6 to 456) and UV in hundredths (4.2 to 420).
        DeviceStandIn pig = new DeviceStandIn("piggy-41", MAC);
        pig.temperature = 26.3;
        pig.humidity = 45.6;
        pig.battery = 2.95;
        pig.setUv(4.2);
        pig.setField(1.5);
        connect(MAC);
        CeBean bean = measure();
        // Exactly one connect, one service discovery and one two-round measurement event are
        // expected, in that order.
        assertEquals("[connect, discovered, measured 2]", events.toString());
        assertEquals(263, (int) bean.getTemp());
        assertEquals(456, (int) bean.getHum());
        assertEquals(420, (int) bean.getUvi());
        assertEquals(2932, (int) bean.getEmr());
        assertEquals(2.95, Constant.BATTERY_LEVEL, 0.001);
        // rows(0) must hold a single row with the returned bean's id, so both rounds were merged
        // rather than stored apart; the row carries uuid 1001.
        List<CeBean> rows = rows(0);
        assertEquals(1, rows.size());
        assertEquals(bean.getId(), rows.get(0).getId());
        assertEquals(263, (int) rows.get(0).getTemp());
        assertEquals(2932, (int) rows.get(0).getEmr());
        assertEquals("1001", rows.get(0).getUuid());
    }

    @Test
    public void alarmsFromTheDevicePostOneNotificationPerKindADayWhileEnvironmentAlertsAreOn() {
        DeviceStandIn pig = new DeviceStandIn("piggy-42", MAC);
        connect(MAC);
        measure();
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // With the environment preference off, a UV of 9.0 must raise no notification.
        app.getSharedPreferences("telrara", 0).edit().putBoolean("environment", false).commit();
        pig.setUv(9.0);
        idle(200);
        assertEquals(0, notes.size());

        app.getSharedPreferences("telrara", 0).edit().putBoolean("environment", true).commit();
        // Two UV alarms in a row give one notification, with id 1; the two field alarms below add
        // a second, with id 2.
        pig.setUv(9.5);
        idle(200);
        pig.setUv(10.0);
        idle(200);
        assertEquals(1, notes.size());
        assertNotNull(notes.getNotification(1));
        pig.setField(2.0);
        idle(200);
        pig.setField(2.5);
        idle(200);
        assertEquals(2, notes.size());
        assertNotNull(notes.getNotification(2));
        assertEquals(1, rows(0).size()); // an alarm is no measurement
    }

    @Test
    public void theUvThresholdReachesTheDeviceAsTwoBytes() {
        DeviceStandIn pig = new DeviceStandIn("piggy-43", MAC);
        connect(MAC); // the alarms are armed once the services are found
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        pig.setUv(2.0); // under the threshold 0x0100, UV 2.56
        idle(200);
        assertEquals(0, notes.size());
        // 3.0 is above the 2.56 limit, so this single reading posts the first notification.
        pig.setUv(3.0);
        idle(200);
        assertEquals(1, notes.size());
    }
}
