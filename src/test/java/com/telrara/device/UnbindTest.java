/*
 * Exercises unbinding. The scan screen's title and image unbind this phone's own device with a
 * single UnBindDevice request. The unbind screen lists advertising devices and force-unbinds the
 * chosen one, whichever phone owns it.
 */
package com.telrara.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.telrara.R;
import com.telrara.bluetooth.ScanningActivity;
import com.telrara.bluetooth.UnbundingActivity;
import com.telrara.standin.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnbindTest extends DeviceTestBase {

    static final String MAC = "C4:BE:84:00:00:11", MAC2 = "C4:BE:84:00:00:12";

    @Test
    public void theScanScreensTitleUnbindsThisPhonesDevice() {
        server.bind(PHONE, MAC);
        ScanningActivity scan = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        scan.findViewById(R.id.bluetooth_scan_unbund_title).performClick();
        until(() -> "成功解绑".equals(ShadowToast.getTextOfLatestToast()));
        // The request names this phone, not the device, goes over a secure connection and removes
        // the binding.
        assertEquals(PHONE, server.last("Device/UnBindDevice").get("MobileDeviceID"));
        assertTrue(server.secure("Device/UnBindDevice"));
        assertFalse(server.bindings.containsKey(MAC));
    }

    @Test
    public void theUnbindImageUnbindsToo() {
        server.bind(PHONE, MAC);
        ScanningActivity scan = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        scan.findViewById(R.id.bluetooth_scan_unbund).performClick();
        until(() -> "成功解绑".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one request is expected from a single tap.
        assertEquals(1, server.count("Device/UnBindDevice"));
        assertFalse(server.bindings.containsKey(MAC));
    }

    @Test
    public void aChosenDeviceIsUnboundFromWhicheverPhoneHasIt() {
        server.bind("another phone", MAC);
        new DeviceStandIn("piggy-11", MAC);
        new DeviceStandIn("headphones", "00:11:22:33:44:55", false);
        UnbundingActivity unbind = Robolectric.buildActivity(UnbundingActivity.class).setup().get();
        // The unbind screen's heading is expected in the main_buy_web text view.
        assertEquals(unbind.getString(R.string.unbunding_your_pig),
                text(unbind.getWindow().getDecorView(), R.id.main_buy_web));

        ListView list = listed(2);
        // Row order is not fixed here, so the piggy's row is found by its address text, which on
        // this screen shows the MAC.
        int row = text(list.getChildAt(0), R.id.scan_bluetooth_item_address).equals(MAC) ? 0 : 1;
        assertEquals("piggy-11", text(list.getChildAt(row), R.id.scan_bluetooth_item_name));
        choose(list, row);

        until(unbind::isFinishing);
        assertEquals("成功解绑", ShadowToast.getTextOfLatestToast());
        // The forced request names the device, not the phone, and afterwards the binding held by
        // another phone is gone.
        assertEquals(MAC, server.last("Device/UnBindDeviceForcePiggy").get("DeviceID"));
        assertTrue(server.secure("Device/UnBindDeviceForcePiggy"));
        assertTrue(server.bindings.isEmpty());
    }

    @Test
    public void theDeviceTickedStaysTickedWhenTheBoundOneIsSeenAgain() {
        server.bind("another phone", MAC2);
        app.setBindAddress(MAC);
        new DeviceStandIn("piggy-11", MAC);
        new DeviceStandIn("piggy-12", MAC2);
        UnbundingActivity unbind = Robolectric.buildActivity(UnbundingActivity.class).setup().get();

        // Tapping piggy-12 moves the tick away from the bound piggy-11. Fresh advertisements from
        // both must not move it back, so the request names MAC2.
        listed(2).getChildAt(1).performClick(); // piggy-12 over the bound piggy-11, ticked at first
        idle(2500); // both advertise again
        choose(listed(2), -1);
        until(() -> server.count("Device/UnBindDeviceForcePiggy") == 1);
        assertEquals(MAC2, server.last("Device/UnBindDeviceForcePiggy").get("DeviceID"));
        until(unbind::isFinishing);
    }
}
