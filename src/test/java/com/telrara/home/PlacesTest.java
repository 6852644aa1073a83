/*
 * Drives the home screen's location title and its places popup end to end. A network location is
 * pushed through Robolectric's LocationManager while the geocoder answers with one street address,
 * and the title is then read. The popup lists the user's stored LocationBean rows and is used to
 * choose, add and delete places. Meanwhile the DAO is queried directly to see which place holds
 * the address. The second test builds a SmartPopupWindow by hand and records the positions passed
 * to deletClick.
 */
package com.telrara.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.telrara.Looping;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.LocationBean;
import com.telrara.module.home.HomePage;
import com.telrara.module.home.SmartPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The title shows where the user is, or the name of the place that holds that address; places are chosen, added and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Test
    public void theTitleShowsTheAddressAndPlacesAreChosenAddedAndDeleted() throws Exception {
        Home.connect();
        HomePage home = Home.open();
        locate(home);
        // The title shows the thoroughfare of the geocoded address rather than its full line.
        assertEquals("科技路", title(home));
        View panel = home.findViewById(R.id.page_env_loc_re);

        // the three places every user starts with
        home.findViewById(R.id.titlebar_txt_title).performClick();
        Looping.idle(100);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(3, list(home).getAdapter().getCount());
        // Row 1 is 家. Choosing it closes the panel, puts its name in the title and writes the
        // current thoroughfare into that place's address.
        assertEquals("家", row(home, 1));
        list(home).getChildAt(1).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("家", title(home));
        assertEquals("科技路", place("家").getAddress());

        // another place takes the address from the first
        home.findViewById(R.id.titlebar_txt_title).performClick();
        Looping.idle(100);
        // Choosing row 0 moves the address: 办公室 gets 科技路 and 家's address becomes the empty string.
        list(home).getChildAt(0).performClick();
        assertEquals("办公室", title(home));
        assertEquals("科技路", place("办公室").getAddress());
        assertEquals("", place("家").getAddress());

        // the checkmark on the chosen place only shows it as chosen
        home.findViewById(R.id.titlebar_txt_title).performClick();
        Looping.idle(100);
        // Clicking the check view of the chosen row only closes the panel; the place count stays 3
        // and the title is unchanged.
        list(home).getChildAt(0).findViewById(R.id.popup_check).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(3, places().size());
        assertEquals("办公室", title(home));

        // a place added while the first place holds the address is stored without it
        home.findViewById(R.id.titlebar_txt_title).performClick();
        Looping.idle(100);
        TextView edit = (TextView) home.findViewById(R.id.smart_popup_window_text);
        // The edit toggle changes its label to 完成 and shows the add-location row. The add text
        // opens the name field, and enter stores the typed name.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.smart_add_location_linear).getVisibility());
        home.findViewById(R.id.add_location_text).performClick();
        ((EditText) home.findViewById(R.id.add_location_edit)).setText("公司");
        home.findViewById(R.id.add_location_enter).performClick();
        Looping.idle(100);
        assertEquals("办公室", title(home));
        // The new place is stored with an empty address, 办公室 keeps 科技路 and the title does not
        // change.
        assertEquals("", place("公司").getAddress());
        assertEquals("科技路", place("办公室").getAddress());
        assertEquals(4, list(home).getAdapter().getCount());

        // only the added place can be deleted
        assertEquals(View.GONE, list(home).getChildAt(0).findViewById(R.id.popup_check).getVisibility());
        View delete = list(home).getChildAt(3).findViewById(R.id.popup_check);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Looping.idle(100);
        assertEquals(3, places().size());
        assertEquals(3, list(home).getAdapter().getCount());
        // Clicking the toggle again returns its label to 编辑 and closes the panel.
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, panel.getVisibility());

        // Back closes the open list before it counts towards leaving
        home.findViewById(R.id.titlebar_txt_title).performClick();
        // Only ACTION_DOWN is sent, and that alone closes the panel.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());

        // next time, the title names the place that holds the address
        HomePage again = Home.open();
        locate(again);
        assertEquals("办公室", title(again));

        // a fix whose extras carry no description is named by its address
        Constructor<AMapLocation> fix = AMapLocation.class.getDeclaredConstructor(Location.class, Address.class);
        fix.setAccessible(true);
        AMapLocation bare = fix.newInstance(new Location(LocationManager.NETWORK_PROVIDER), address());
        bare.setExtras(new Bundle());
        HomePage third = Home.open();
        third.onLocationChanged(bare);
        assertEquals("广东省深圳市南山区科技路1号", title(third));
    }

    @Test
    public void aRowSwitchesToItsDeleteIconAndBackAndDeletesByItsPosition() throws Exception {
        Home.connect();
        HomePage home = Home.open();
        List<Integer> deleted = new ArrayList<Integer>();
        // The anonymous subclass stubs enterClick and records each deletClick position, so only
        // the popup's own row handling is exercised.
        SmartPopupWindow popup = new SmartPopupWindow(home, home.findViewById(R.id.page_env_titlebar)) {
            @Override
            public void enterClick(String address) {
            }

            @Override
            public void deletClick(int position) {
                deleted.add(position);
            }
        };
        // The popup is filled from a copy of the stored rows, and 100 ms of looper time lets the
        // list lay out its children.
        popup.Refresh(new ArrayList<LocationBean>(places()), 0);
        Looping.idle(100);
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.smartpopupwindow_listview);
        View check = rows.getChildAt(1).findViewById(R.id.popup_check);
        // defineClick on a row shows its check view, and a second call hides it again. Row 2 is
        // then switched, and clicking its check view passes position 2, and only 2, to deletClick.
        popup.defineClick(rows.getChildAt(1));
        assertEquals(View.VISIBLE, check.getVisibility());
        popup.defineClick(rows.getChildAt(1));
        assertEquals(View.GONE, check.getVisibility());
        popup.defineClick(rows.getChildAt(2));
        rows.getChildAt(2).findViewById(R.id.popup_check).performClick();
        assertEquals(Collections.singletonList(2), deleted);
    }

    /** A network fix whose address lies on 科技路. */
    private static void locate(HomePage home) {
        // The geocoder shadow is set to answer with the one address. A network location stamped
        // with the current time is then simulated through the LocationManager shadow, and 100 ms
        // of looper time lets the listener run.
        shadowOf(LocationManagerProxy.getInstance(home).getGeocoder()).setFromLocation(Collections.singletonList(address()));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        Looping.idle(100);
    }

    private static Address address() {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        address.setThoroughfare("科技路");
        address.setFeatureName("1号");
        address.setAddressLine(0, "广东省深圳市南山区科技路1号");
        return address;
    }

    private static String title(HomePage home) {
        return ((TextView) home.findViewById(R.id.titlebar_txt_title)).getText().toString();
    }

    private static ListView list(HomePage home) {
        return (ListView) home.findViewById(R.id.smartpopupwindow_listview);
    }

    private static String row(HomePage home, int position) {
        return ((TextView) list(home).getChildAt(position).findViewById(R.id.popup_text)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<LocationBean> places() {
        // A raw where clause on the UUID column selects the rows of user 1001.
        return TelraRaApplication.getDaoSession().getLocationBeanDao().queryRaw("where T.'UUID' = ?", "1001");
    }

    private static LocationBean place(String name) {
        for (LocationBean p : places())
            if (p.getName().equals(name))
                return p;
        // A missing place fails the test with its name instead of returning null.
        throw new AssertionError("no place " + name);
    }
}
