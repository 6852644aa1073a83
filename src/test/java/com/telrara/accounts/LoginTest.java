/*
 * Tests signing in against ServerStandIn. From the welcome screen, sign-in goes through
 * LoginActivity to ScanningActivity, and the profile is copied into TelraRaApplication.userInfo,
 * the shared preferences and a single local user row. With a connected device, sign-in leads to
 * HomePage instead. Other tests cover the warning text and toasts for a wrong password and for bad
 * input, and the forgotten-password link. setUp resets the server and grants READ_PHONE_STATE
 * before any screen is built.
 */
package com.telrara.accounts;

import static com.telrara.accounts.Accounts.type;
import static com.telrara.accounts.Accounts.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.bluetooth.ScanningActivity;
import com.telrara.data.dao.UserBean;
import com.telrara.login.FindPwdActivity;
import com.telrara.login.LoadActivity;
import com.telrara.login.LoginActivity;
import com.telrara.module.home.HomePage;
import com.telrara.standin.DeviceStandIn;
import com.telrara.standin.ServerStandIn;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = Accounts.server();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Returns the class name of the next activity the given one started. It throws
     * NullPointerException if none was started.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signsInFromTheWelcomeScreen() throws Exception {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // The welcome button's intent is reused, so the login screen starts as the app would start
        // it.
        load.findViewById(R.id.load_button_text).performClick();
        Intent intent = shadowOf(load).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Accounts.signIn(server, login);

        assertTrue(load.isFinishing());
        assertEquals(ScanningActivity.class.getName(), next(login));
        ServerStandIn.Account account = server.byEmail(Accounts.EMAIL);
        UserBean user = TelraRaApplication.userInfo;
        assertEquals(account.uid, user.getUuid());
        assertEquals("小美", user.getUsername());
        // The server's sex value F is stored in converted form, so the profile is mapped, not
        // copied as is.
        assertEquals("女", user.getSex());
        assertEquals("白领", user.getProfessional());
        assertEquals("1990年5月6日", user.getBirthday());
        // The uid is also kept under uuid in the private preferences file named telrara.
        assertEquals(account.uid, app.getSharedPreferences("telrara", Context.MODE_PRIVATE).getString("uuid", ""));
        List<UserBean> rows = TelraRaApplication.getDaoSession().getUserBeanDao().loadAll();
        assertEquals(1, rows.size());
        // The single row is the same record as userInfo and keeps the password typed at sign-in.
        assertEquals(user.getId(), rows.get(0).getId());
        assertEquals(Accounts.PWD, rows.get(0).getPassword());

        // signing in again keeps the one local row
        Accounts.signIn(server);
        assertEquals(1, TelraRaApplication.getDaoSession().getUserBeanDao().loadAll().size());
    }

    @Test
    public void connectedDeviceLeadsHome() throws Exception {
        String mac = "C4:BE:84:00:00:16";
        DeviceStandIn device = new DeviceStandIn("piggy", mac);
        // The device is bound and connected before the login screen exists, and the test waits
        // until the app reports the connection.
        TelraRaApplication.getInstance().setBindAddress(mac);
        TelraRaApplication.getInstance().connection(mac);
        until(() -> TelraRaApplication.getInstance().isConnect());
        // the phone lists the connected device as Android does
        shadowOf((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device.device);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Accounts.signIn(server, login);
        // With the bound device connected, sign-in leads to HomePage rather than to the scanning
        // screen seen in the first test.
        assertEquals(HomePage.class.getName(), next(login));
    }

    @Test
    public void wrongPasswordAndBadInputShowTheirMessages() throws Exception {
        server.addAccount(Accounts.EMAIL, Accounts.PWD);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        TextView warn = root.findViewById(R.id.login_tip_warn_title);
        type(root, R.id.login_name_text, Accounts.EMAIL);
        type(root, R.id.login_pwd_text, "wrong12");
        root.findViewById(R.id.login_enter_but).performClick();
        String wrong = login.getString(R.string.login_warn);
        // The server's refusal arrives after the click returns, so until waits for the warning
        // view to show the login_warn text. The screen must not be finishing.
        until(() -> warn.getVisibility() == View.VISIBLE && wrong.equals(warn.getText().toString()));
        assertFalse(login.isFinishing());

        // The next two taps fail local checks. A 5-character password raises a toast, and an empty
        // email puts email_warn into the same warning view.
        type(root, R.id.login_pwd_text, "12345");
        root.findViewById(R.id.login_enter_but).performClick();
        assertEquals("密码应该是6-12位", ShadowToast.getTextOfLatestToast());
        type(root, R.id.login_name_text, "");
        type(root, R.id.login_pwd_text, Accounts.PWD);
        root.findViewById(R.id.login_enter_but).performClick();
        assertEquals(login.getString(R.string.email_warn), warn.getText().toString());
        // Only the wrong-password attempt reached the server, and it went as a secure request.
        assertEquals(1, server.count("User/UserLogin"));
        assertTrue(server.secure("User/UserLogin"));
    }

    @Test
    public void forgottenPasswordOpensTheResetPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_tip_forget_pwd).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPwdActivity.class.getName(), intent.getComponent().getClassName());
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, intent).setup().get();
        WebView page = find.findViewById(R.id.find_pwd_webview);
        // The WebView must have loaded the server's UserForgetPasswordIndex page.
        assertEquals("https://api.vendor.example/MUP008/User/UserForgetPasswordIndex", shadowOf(page).getLastLoadedUrl());
        // The title bar's back button closes the reset page.
        find.findViewById(R.id.title_bar_back).performClick();
        assertTrue(find.isFinishing());
    }
}
