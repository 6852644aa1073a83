/*
 * Tests the change-password screen against ServerStandIn after a sign-in. A valid change must
 * reach the server as a secure request and update both the in-memory user and the stored user row.
 * Bad input must be refused before any request. A refusal or an unreadable answer must leave the
 * password unchanged. change fills the three fields, taps the button and returns the latest toast,
 * which is already set only for the local checks. Server answers are awaited with until.
 */
package com.telrara.accounts;

import static com.telrara.accounts.Accounts.type;
import static com.telrara.accounts.Accounts.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.login.ChangePwdActivity;
import com.telrara.standin.ServerStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {
    private ServerStandIn server;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = Accounts.server();
        Accounts.signIn(server);
        root = Robolectric.buildActivity(ChangePwdActivity.class).setup().get().getWindow().getDecorView();
    }

    private String change(String old, String pwd, String again) {
        type(root, R.id.old_pwd_edit, old);
        type(root, R.id.new_pwd_edit, pwd);
        type(root, R.id.again_pwd_edit, again);
        root.findViewById(R.id.change_pwd_but).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads the first UserBean row, which is where sign-in stores the signed-in user.
     */
    private String storedPassword() {
        return TelraRaApplication.getDaoSession().getUserBeanDao().loadAll().get(0).getPassword();
    }

    @Test
    public void changesThePassword() throws Exception {
        change(Accounts.PWD, "newpass1", "newpass1");
        until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass1", server.byEmail(Accounts.EMAIL).password);
        assertTrue(server.secure("User/ModifyPassword"));
        assertEquals("newpass1", TelraRaApplication.userInfo.getPassword());
        assertEquals("newpass1", storedPassword());
    }

    @Test
    public void inputIsCheckedFirst() {
        assertEquals("旧密码输入错误", change("wrong12", "newpass1", "newpass1"));
        assertEquals("输入不能为空", change(Accounts.PWD, "", "newpass1"));
        assertEquals("密码应该是6-12位", change(Accounts.PWD, "12345", "12345"));
        assertEquals("两次密码输入不同", change(Accounts.PWD, "newpass1", "newpass2"));
        assertEquals(0, server.count("User/ModifyPassword"));
    }

    @Test
    public void refusalAndFailedCallKeepThePassword() throws Exception {
        ServerStandIn.Account account = server.byEmail(Accounts.EMAIL);
        // The server's password no longer matches the old password the app sends, so the server
        // refuses the change.
        account.password = "elsewhere1";
        change(Accounts.PWD, "newpass1", "newpass1");
        until(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // the server fails on an account without a password: no answer the app can read
        account.password = null;
        change(Accounts.PWD, "newpass1", "newpass1");
        until(() -> "网络链接超时".equals(ShadowToast.getTextOfLatestToast()));
        // After both failures, the in-memory user and the stored row still hold the password used
        // at sign-in.
        assertEquals(Accounts.PWD, TelraRaApplication.userInfo.getPassword());
        assertEquals(Accounts.PWD, storedPassword());
    }
}
