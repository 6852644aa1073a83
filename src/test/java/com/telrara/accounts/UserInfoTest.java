/*
 * Robolectric tests of the profile screen shown after registration. setUp registers a fresh
 * account through the register screen and opens this screen with the intent that screen started.
 * Tests then fill the gender, birthday and work pickers, the nickname and the avatar, or skip. A
 * completed profile goes to the server and into a single local user row before the scan screen
 * starts. Skipping stores defaults locally in a row that a later password change updates. Missing
 * work, an empty nickname or a taken nickname stop the save.
 */
package com.telrara.accounts;

import static com.telrara.accounts.Accounts.type;
import static com.telrara.accounts.Accounts.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.bluetooth.ScanningActivity;
import com.telrara.data.dao.UserBean;
import com.telrara.login.ChangePwdActivity;
import com.telrara.login.RegisterActivity;
import com.telrara.login.UserInfoActivity;
import com.telrara.standin.ServerStandIn;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private ServerStandIn server;
    private UserInfoActivity activity;
    private View root;

    /** Registers on the register screen and opens the profile screen it starts. */
    @Before
    public void setUp() throws Exception {
        server = Accounts.server();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View r = register.getWindow().getDecorView();
        r.findViewById(R.id.register_name_text).requestFocus();
        type(r, R.id.register_name_text, Accounts.EMAIL);
        r.findViewById(R.id.register_pwd_text).requestFocus();
        type(r, R.id.register_pwd_text, Accounts.PWD);
        r.findViewById(R.id.register_enter_but).performClick();
        // The register screen finishes only after the server has answered, so the intent it
        // started is read after that.
        until(() -> register.isFinishing());
        Intent next = shadowOf(register).getNextStartedActivity();
        // Building the profile screen with that intent gives it the same extras a real start
        // would.
        activity = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        root = activity.getWindow().getDecorView();
    }

    private TextView text(int id) {
        return root.findViewById(id);
    }

    /** Opens a picker with its field, picks a row (or not), and closes it with its enter. */
    private void pick(int field, int panel, int list, int row, int enter) {
        root.findViewById(field).performClick();
        assertEquals(View.VISIBLE, root.findViewById(panel).getVisibility());
        // A list id of 0 marks a panel without a list, such as the birthday panel, whose
        // DatePicker the caller sets beforehand.
        if (list != 0) {
            ListView listView = root.findViewById(list);
            listView.performItemClick(null, row, row);
        }
        root.findViewById(enter).performClick();
        // The panel reaches GONE only after the looper runs on, so a second of idle comes before
        // the visibility check.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, root.findViewById(panel).getVisibility());
    }

    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void completesTheProfile() throws Exception {
        // Before any edit, the nickname defaults to the registered email and the gender to its
        // preset value.
        assertEquals(Accounts.EMAIL, text(R.id.userinfo_nickname).getText().toString());
        assertEquals("女", text(R.id.userinfo_gender).getText().toString());
        pick(R.id.userinfo_gender, R.id.userinfo_gender_linear, R.id.userinfo_gender_listview, 0, R.id.userinfo_gender_enter);
        ((DatePicker) root.findViewById(R.id.userinfo_datepicker)).updateDate(1990, 4, 6);
        pick(R.id.userinfo_birthday, R.id.userinfo_date_pciker_linear, 0, 0, R.id.userinfo_datapick_enter);
        // Work row 1 gives the work text checked below; gender row 0 flipped the preset to the
        // other gender.
        pick(R.id.userinfo_work, R.id.userinfo_work_linear, R.id.userinfo_work_listview, 1, R.id.userinfo_work_enter);
        assertEquals("男", text(R.id.userinfo_gender).getText().toString());
        assertEquals("1990年5月6日", text(R.id.userinfo_birthday).getText().toString());
        assertEquals("白领", text(R.id.userinfo_work).getText().toString());
        type(root, R.id.userinfo_nickname, "小美");

        // the avatar comes from the gallery
        root.findViewById(R.id.userinfo_photo_frame).performClick();
        Intent pickImage = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickImage.getAction());
        // A real 40x40 PNG is registered for the picked Uri so the screen can read it; on
        // RESULT_OK it saves the image as <email>.png in the files directory.
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pickImage, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(new File(activity.getFilesDir(), Accounts.EMAIL + ".png").exists());

        root.findViewById(R.id.userinfo_enter_but).performClick();
        // The save goes over the network, so the test waits for the screen to finish. Only then
        // does it read the started scan screen, the server account and the one local row, which
        // carries the account's uid.
        until(() -> activity.isFinishing());
        assertEquals(ScanningActivity.class.getName(), started());
        ServerStandIn.Account account = server.byEmail(Accounts.EMAIL);
        assertEquals("小美", account.nickName);
        assertTrue(server.secure("User/ModifyUserInfo"));
        assertEquals("M", account.sex);
        assertEquals("白领", account.occupy);
        assertEquals("1990年5月6日", account.birthDay);
        List<UserBean> rows = TelraRaApplication.getDaoSession().getUserBeanDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals("小美", rows.get(0).getUsername());
        assertEquals(account.uid, rows.get(0).getUuid());
    }

    @Test
    public void skipStoresTheDefaultsInARowThatCanBeUpdated() throws Exception {
        // Closing from the title bar skips the form: the scan screen starts, the local row holds
        // the defaults, and the server nickname stays empty.
        root.findViewById(R.id.title_bar_close).performClick();
        assertEquals(ScanningActivity.class.getName(), started());
        UserBean row = TelraRaApplication.getDaoSession().getUserBeanDao().loadAll().get(0);
        assertEquals("女", row.getSex());
        assertEquals("学生", row.getProfessional());
        assertEquals("", server.byEmail(Accounts.EMAIL).nickName);
        // the row keeps its key, so a later change of password can update it
        assertNotNull(TelraRaApplication.userInfo.getId());
        // The password change must find the row the skip stored by its id; loadAll().get(0)
        // afterwards shows that this same row took the new password.
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        View c = change.getWindow().getDecorView();
        type(c, R.id.old_pwd_edit, Accounts.PWD);
        type(c, R.id.new_pwd_edit, "newpass1");
        type(c, R.id.again_pwd_edit, "newpass1");
        c.findViewById(R.id.change_pwd_but).performClick();
        until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass1", TelraRaApplication.getDaoSession().getUserBeanDao().loadAll().get(0).getPassword());
    }

    @Test
    public void profileChecksAndATakenNickname() throws Exception {
        // the work field starts empty: it must be picked
        root.findViewById(R.id.userinfo_enter_but).performClick();
        // The first enter fails on the empty work field with the completion toast; once work is
        // picked, an empty nickname is still refused without any ModifyUserInfo call.
        assertEquals("请完善您的个人信息", ShadowToast.getTextOfLatestToast());
        pick(R.id.userinfo_work, R.id.userinfo_work_linear, R.id.userinfo_work_listview, 0, R.id.userinfo_work_enter);
        type(root, R.id.userinfo_nickname, "");
        root.findViewById(R.id.userinfo_enter_but).performClick();
        assertEquals(0, server.count("User/ModifyUserInfo"));
        server.addAccount("other@example.com", "secret2").nickName = "小美";
        type(root, R.id.userinfo_nickname, "小美");
        root.findViewById(R.id.userinfo_enter_but).performClick();
        until(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, TelraRaApplication.getDaoSession().getUserBeanDao().loadAll().size());
    }
}
