package com.telrara.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.telrara.R;
import com.telrara.bluetooth.PairingActivity;
import com.telrara.bluetooth.ScanningActivity;
import com.telrara.module.home.HomePage;
import com.telrara.standin.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanBindTest extends DeviceTestBase {

    static final String MAC = "C4:BE:84:00:00:01", MAC2 = "C4:BE:84:00:00:02";

    @Test
    public void scanListsPiggiesWithTheirNumbersAndBindsTheChosenOne() {
        server.addDevice(MAC, "P-0001");
        new DeviceStandIn("Piggy-01", MAC);
        // A non-piggy device advertises too, yet the list is expected to hold just one row.
        new DeviceStandIn("headphones", "00:11:22:33:44:55", false);
        ScanningActivity scan = Robolectric.buildActivity(ScanningActivity.class).setup().get();

        until(() -> "P-0001".equals(text(listed(1).getChildAt(0), R.id.scan_bluetooth_item_address))); // the row shows before its number
        ListView list = listed(1);
        assertEquals("Piggy-01", text(list.getChildAt(0), R.id.scan_bluetooth_item_name));
        assertEquals("P-0001", text(list.getChildAt(0), R.id.scan_bluetooth_item_address));

        choose(list, 0);
        until(() -> shadowOf(scan).peekNextStartedActivity() != null);
        // Binding registers PHONE as the owner on the server, over secure requests for both the
        // number lookup and the bind. It then stores MAC as the bound address, both in memory and
        // in the preferences.
        assertEquals(PHONE, server.bindings.get(MAC));
        assertTrue(server.secure("Device/GetDeviceNoByMac") && server.secure("Device/BindDevice"));
        assertEquals(MAC, app.getBindAddress());
        assertEquals(MAC, app.getSharedPreferences("telrara", 0).getString("address", null));
        Intent pairing = shadowOf(scan).getNextStartedActivity();
        assertEquals(PairingActivity.class.getName(), pairing.getComponent().getClassName());

        // The pairing page is built from the intent the scan screen started, so it shows the
        // chosen row's number. Its button opens HomePage, and the scan screen finishes.
        PairingActivity done = Robolectric.buildActivity(PairingActivity.class, pairing).setup().get();
        assertTrue(text(done.getWindow().getDecorView(), R.id.pairing_exclusive_pig_id).endsWith("P-0001"));
        done.findViewById(R.id.pairing_button_text).performClick();
        assertEquals(HomePage.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aPiggyWithoutTheSensorsCharacteristicsIsRefused() {
        server.addDevice(MAC, "P-0009");
        new DeviceStandIn("piggy-fake", MAC, false);
        ScanningActivity scan = Robolectric.buildActivity(ScanningActivity.class).setup().get();

        choose(listed(1), 0);
        // Waiting for the toast and then idling longer lets any late bind attempt show up before
        // the checks that none happened.
        until(() -> "你所连接的设备不是小猪".equals(ShadowToast.getTextOfLatestToast()));
        idle(200);
        assertEquals(0, server.count("Device/BindDevice"));
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(server.bindings.containsKey(MAC));
    }

    @Test
    public void theNumberKeptIsTheChosenDevicesNotTheLastRowDrawn() {
        server.addDevice(MAC, "P-0001");
        server.addDevice(MAC2, "P-0002");
        new DeviceStandIn("piggy-1", MAC);
        ScanningActivity scan = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        until(() -> "P-0001".equals(text(listed(1).getChildAt(0), R.id.scan_bluetooth_item_address)));
        // The second piggy appears only after the first row has its number, so P-0002 is the last
        // number loaded when row 0 is chosen.
        new DeviceStandIn("piggy-2", MAC2);

        choose(listed(2), 0);
        until(() -> shadowOf(scan).peekNextStartedActivity() != null);
        // The kept number is the chosen row's, both in memory and under the address5 preference.
        assertEquals("P-0001", app.getListName());
        assertEquals("P-0001", app.getSharedPreferences("telrara", 0).getString("address5", null));
    }

    @Test
    public void aPiggyTheServerDoesNotKnowTakesNoOtherPiggysNumber() {
        server.addDevice(MAC2, "P-0002");
        // No number is registered for MAC, so its lookup fails; its row must stay without a number
        // rather than take P-0002.
        new DeviceStandIn("piggy-1", MAC); // its number lookup fails
        new DeviceStandIn("piggy-2", MAC2);
        ScanningActivity scan = Robolectric.buildActivity(ScanningActivity.class).setup().get();

        until(() -> "P-0002".equals(text(listed(2).getChildAt(1), R.id.scan_bluetooth_item_address)));
        assertEquals("piggy-2", text(listed(2).getChildAt(1), R.id.scan_bluetooth_item_name));
        choose(listed(2), 1);
        until(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(MAC2, app.getBindAddress());
        assertEquals("P-0002", app.getListName());
    }
}
