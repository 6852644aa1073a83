package com.telrara.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.telrara.bluetooth.PairingActivity;
import com.telrara.bluetooth.ScanningActivity;
import com.telrara.standin.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest extends DeviceTestBase {

    static final String MAC = "C4:BE:84:00:00:51";

    @Test
    public void theScanScreenOpenedWhileConnectedDisconnectsAndTheNextConnectionWorksLikeTheFirst() throws InterruptedException {
        inOneHalfHour();
        server.addDevice(MAC, "P-0051");
        // Saving the address marks MAC as this phone's device, so the server is not asked to bind
        // it again.
        app.getSharedPreferences("telrara", 0).edit().putString("address", MAC).commit();
        DeviceStandIn pig = new DeviceStandIn("piggy-51", MAC);
        pig.history.add(new double[] { 21.0, 40.0, 1.5, 0.5 });
        pig.history.add(new double[] { 21.5, 41.0, 2.5, 0.6 });
        connect(MAC);
        measure();

        ScanningActivity scan = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        // Opening the scan screen alone closes the link, and a disconnect is the last recorded
        // event.
        assertFalse(app.isConnect());
        assertEquals("disconnect", events.get(events.size() - 1));
        choose(listed(1), -1); // the bound device is ticked already
        until(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(PairingActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.count("Device/BindDevice")); // already this phone's
        assertTrue(app.isConnect());

        pig.setUv(9.0); // the alarms are armed on the new link
        idle(200);
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        pig.temperature = 27.0;
        assertEquals(270, (int) measure().getTemp());
        // One measurement per link gives two rows under index 0, and rows(1) is expected to hold
        // two as well.
        assertEquals(2, rows(0).size());
        assertEquals(2, rows(1).size());
    }

    @Test
    public void afterADroppedLinkEachBroadcastIsHandledOnce() {
        DeviceStandIn pig = new DeviceStandIn("piggy-52", MAC);
        connect(MAC);
        pig.dropLink();
        idle(100);
        assertFalse(app.isConnect());
        // Clearing the events leaves only the new link's events for the check below.
        events.clear();

        connect(MAC);
        pig.temperature = 23.4;
        pig.setField(1.0);
        // A single measured event and a single row show that the new connection's broadcasts are
        // not also handled by receivers left from the dropped link.
        assertEquals(2920, (int) measure().getEmr());
        assertEquals("[connect, discovered, measured 2]", events.toString());
        assertEquals(234, (int) rows(0).get(0).getTemp());
        assertEquals(1, rows(0).size());
    }
}
