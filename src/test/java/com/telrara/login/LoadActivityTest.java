/*
 * Exercises the launcher screen under Robolectric. Before each test a server is started and reset,
 * and the phone is granted READ_PHONE_STATE with a fixed device id. The first test checks the
 * application class and its database, then the four-dot slideshow that advances after two seconds.
 * It also checks that, with no stored address, the screen asks the server for the bound device and
 * keeps its address. The second test stores an address first, so no request is made, then follows
 * each button and the finish broadcast. The third checks that the slideshow stops once the screen
 * is destroyed.
 */
package com.telrara.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.standin.ServerStandIn;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The start: the manifest's launcher with its application, the welcome screen and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    /**
     * Device id the telephony shadow reports; the server request must carry it as MobileDeviceID.
     */
    private static final String PHONE = "860000000000001";
    /**
     * Address the server binds to PHONE, which the application is expected to end up holding as
     * its bind address.
     */
    private static final String DEVICE = "C4:BE:84:00:00:01";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = ServerStandIn.start();
        // Reset right after start so state left by an earlier test does not affect the request
        // counts and bindings checked here.
        server.reset();
        // The permission is granted before any launch so the screen can read the device id set on
        // the next line.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(PHONE);
    }

    private Activity launch() throws Exception {
        // Resolves the launcher through the package manager rather than naming the class, so the
        // assertion also proves the manifest declares LoadActivity as the MAIN/LAUNCHER entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertEquals(LoadActivity.class.getName(), launcher.activityInfo.name);
        // setup() runs create, start, resume and visible, so the views are laid out when the test
        // reads them.
        return Robolectric.buildActivity(LoadActivity.class, main).setup().get();
    }

    @Test
    public void startsWithDatabaseSlideshowAndBoundDevice() throws Exception {
        server.addDevice(DEVICE, "10001");
        server.bind(PHONE, DEVICE);
        assertTrue(app instanceof TelraRaApplication);
        assertNotNull(TelraRaApplication.getCeBeanDao().queryBuilder().list());

        Activity activity = launch();
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.load_point_linear);
        assertEquals(4, dots.getChildCount());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.load_bg_viewpager);
        assertEquals(0, pager.getCurrentItem());
        // Advances the main looper by two seconds of virtual time; the pager moving from page 0 to
        // page 1 shows that the slideshow timer runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, pager.getCurrentItem());
        // Each page selection must move the highlight with it: dot i must share the point_hover
        // drawable's constant state.
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            assertEquals(activity.getResources().getDrawable(R.drawable.point_hover).getConstantState(),
                    dots.getChildAt(i).getBackground().getConstantState());
        }

        assertTrue(server.await("Device/GetDeviceID", 1, 5000));
        assertEquals(PHONE, server.last("Device/GetDeviceID").get("MobileDeviceID"));
        assertTrue(server.secure("Device/GetDeviceID"));
        // The bind address is set some time after the reply, so this polls up to 50 times at 100
        // ms, about five seconds, before the final assertion.
        for (int i = 0; i < 50 && !DEVICE.equals(TelraRaApplication.getInstance().getBindAddress()); i++) {
            Thread.sleep(100);
        }
        assertEquals(DEVICE, TelraRaApplication.getInstance().getBindAddress());
    }

    @Test
    public void storedDeviceIsKeptAndButtonsLeadOn() throws Exception {
        // A stored lower-case address; the assertions below expect it upper-cased and expect no
        // GetDeviceID request, since an address is already known.
        app.getSharedPreferences("telrara", 0).edit().putString("address", "c4:be:84:00:00:09").commit();
        Activity activity = launch();
        assertEquals("C4:BE:84:00:00:09", TelraRaApplication.getInstance().getBindAddress());
        assertEquals(0, server.count("Device/GetDeviceID"));

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.load_button_text).performClick();
        Intent login = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("issmart", false));
        activity.findViewById(R.id.load_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The pig button opens the shop page as a plain VIEW intent instead of starting a screen
        // of the app.
        activity.findViewById(R.id.load_but_pig).performClick();
        Intent shop = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://www.shop.example", shop.getDataString());

        // Idling the main looper delivers the FINISH_ACTIVITY broadcast before isFinishing is
        // checked.
        activity.sendBroadcast(new Intent(LoadActivity.FINISH_ACTIVITY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slideshowStopsWithTheScreen() throws Exception {
        // With an address stored, the screen skips the device lookup, so only the slideshow is in
        // play.
        app.getSharedPreferences("telrara", 0).edit().putString("address", DEVICE).commit();
        ActivityController<LoadActivity> screen = Robolectric.buildActivity(LoadActivity.class).setup();
        ViewPager pager = (ViewPager) screen.get().findViewById(R.id.load_bg_viewpager);
        // The screen is destroyed before time is advanced: if the slideshow timer outlived it, ten
        // seconds would move the pager past page 0.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, pager.getCurrentItem());
    }
}
