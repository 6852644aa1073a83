package com.telrara.accounts;

import static com.telrara.accounts.Accounts.type;
import static com.telrara.accounts.Accounts.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.UserBean;
import com.telrara.login.ChangePwdActivity;
import com.telrara.login.LoadActivity;
import com.telrara.module.home.HomePage;
import com.telrara.standin.DeviceStandIn;
import com.telrara.standin.ServerStandIn;
import com.telrara.usercenter.FragmentPersonSet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonSetTest {
    private ServerStandIn server;
    private FragmentPersonSet activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = Accounts.server();
        Accounts.signIn(server);
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so its views are filled
        // before root is read from the window.
        activity = Robolectric.buildActivity(FragmentPersonSet.class).setup().get();
        root = activity.getWindow().getDecorView();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAndSavesTheProfile() throws Exception {
        open();
        assertEquals("小美", text(R.id.ednicheng));
        assertEquals(Accounts.EMAIL, text(R.id.edyouxiang));
        assertEquals("女", text(R.id.edxingbie));
        assertEquals("1990年5月6日", text(R.id.edshengri));
        assertEquals("白领", text(R.id.edzhiye));
        DatePicker date = root.findViewById(R.id.userinfo_datepicker);
        assertEquals(1990, date.getYear());
        // DatePicker months count from zero, so 4 is the May of the birthday text: the picker
        // holds the same date the field shows.
        assertEquals(4, date.getMonth());
        assertEquals(6, date.getDayOfMonth());

        type(root, R.id.ednicheng, "阿美");
        // Picking row 0 of the gender panel switches the preset gender to the other value; after
        // enter, the panel is only GONE once the looper has run on, hence the one-second idle.
        root.findViewById(R.id.edxingbie).performClick();
        ((ListView) root.findViewById(R.id.userinfo_gender_listview)).performItemClick(null, 0, 0);
        root.findViewById(R.id.userinfo_gender_enter).performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, root.findViewById(R.id.userinfo_gender_linear).getVisibility());
        root.findViewById(R.id.ivsave).performClick();
        // The save has not finished when the click returns, so until polls for the success toast
        // before the server and database are read.
        until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        ServerStandIn.Account account = server.byEmail(Accounts.EMAIL);
        assertEquals("阿美", account.nickName);
        assertTrue(server.secure("User/ModifyUserInfo"));
        // Gender row 0 is sent to the server as "M" and kept as its label in the single local user
        // row.
        assertEquals("M", account.sex);
        List<UserBean> rows = TelraRaApplication.getDaoSession().getUserBeanDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals("阿美", rows.get(0).getUsername());
        assertEquals("男", rows.get(0).getSex());
    }

    @Test
    public void changesTheAvatarAndOpensThePasswordChange() throws Exception {
        open();
        root.findViewById(R.id.userinfo_photo_frame).performClick();
        Intent pickImage = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickImage.getAction());
        // A real 40x40 PNG is registered for the picked Uri so the screen can decode it; a
        // RESULT_OK pick saves it as <email>.png in the files directory.
        Uri image = Uri.parse("content://media/external/images/media/9");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pickImage, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(new File(activity.getFilesDir(), Accounts.EMAIL + ".png").exists());

        root.findViewById(R.id.changepwd_but).performClick();
        assertEquals(ChangePwdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClosesHomeDropsTheDeviceAndShowsTheWelcomeScreen() throws Exception {
        String mac = "C4:BE:84:00:00:16";
        DeviceStandIn device = new DeviceStandIn("piggy", mac);
        TelraRaApplication.getInstance().setBindAddress(mac);
        TelraRaApplication.getInstance().connection(mac);
        until(() -> TelraRaApplication.getInstance().isConnect());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        open();

        root.findViewById(R.id.ivback).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Logout leaves an empty uuid in the preferences rather than removing it. It closes the
        // newest GATT the device shadow recorded, finishes both screens and starts the welcome
        // screen.
        assertEquals("", activity.getSharedPreferences("telrara", 0).getString("uuid", null));
        assertTrue(home.isFinishing());
        List<BluetoothGatt> gatts = shadowOf(device.device).getBluetoothGatts();
        assertTrue(shadowOf(gatts.get(gatts.size() - 1)).isClosed());
        assertEquals(LoadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
