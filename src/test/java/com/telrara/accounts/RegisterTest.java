package com.telrara.accounts;

import static com.telrara.accounts.Accounts.type;
import static com.telrara.accounts.Accounts.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.login.LoadActivity;
import com.telrara.login.RegisterActivity;
import com.telrara.login.UserInfoActivity;
import com.telrara.standin.ServerStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private ServerStandIn server;
    private RegisterActivity activity;
    private View root;

    @Before
    public void setUp() {
        server = Accounts.server();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
    }

    /** Fills the form; the email is checked when its field loses focus. */
    private void fill(String email, String pwd) {
        root.findViewById(R.id.register_name_text).requestFocus();
        type(root, R.id.register_name_text, email);
        root.findViewById(R.id.register_pwd_text).requestFocus();
        type(root, R.id.register_pwd_text, pwd);
        root.findViewById(R.id.register_enter_but).performClick();
    }

    private String warning() {
        TextView warn = root.findViewById(R.id.register_tip_warn_title);
        // Null means the warning line is hidden, so a test can tell a hidden warning from an empty
        // one.
        return warn.getVisibility() == View.VISIBLE ? warn.getText().toString() : null;
    }

    @Test
    public void registersAndGoesOnToTheProfile() throws Exception {
        fill(Accounts.EMAIL, Accounts.PWD);
        // The tick beside the email shows that the email passed its check; the activity finishing
        // marks the end of registration.
        assertEquals(View.VISIBLE, root.findViewById(R.id.register_email_right_image).getVisibility());
        until(() -> activity.isFinishing());

        ServerStandIn.Account account = server.byEmail(Accounts.EMAIL);
        assertEquals(Accounts.PWD, account.password);
        assertTrue(server.secure("User/CheckEmail") && server.secure("User/RegisterUser"));
        assertEquals(account.uid, TelraRaApplication.userInfo.getUuid());
        assertEquals(Accounts.EMAIL, TelraRaApplication.userInfo.getEmail());
        assertEquals(account.uid, activity.getSharedPreferences("telrara", Context.MODE_PRIVATE).getString("uuid", ""));
        assertEquals(UserInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Any one broadcast with the login-without-tip action is enough; the loop ORs over every
        // broadcast the application recorded.
        boolean sent = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            sent |= LoadActivity.LOGIN_WITHOUT_TIP.equals(i.getAction());
        assertTrue(sent);
    }

    @Test
    public void emailStillBeingTypedIsCheckedOnRegister() throws Exception {
        // Here the email is typed last and never loses focus, so the register button itself has to
        // check the email before the account is created.
        root.findViewById(R.id.register_pwd_text).requestFocus();
        type(root, R.id.register_pwd_text, Accounts.PWD);
        root.findViewById(R.id.register_name_text).requestFocus();
        type(root, R.id.register_name_text, Accounts.EMAIL);
        root.findViewById(R.id.register_enter_but).performClick();
        until(() -> activity.isFinishing());
        assertEquals(Accounts.PWD, server.byEmail(Accounts.EMAIL).password);
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        server.addAccount(Accounts.EMAIL, "other12");
        fill(Accounts.EMAIL, Accounts.PWD);
        String taken = activity.getString(R.string.register_warn);
        until(() -> taken.equals(warning()));
        assertEquals(1, server.accounts.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void badInputIsCheckedBeforeAnyCall() {
        // A five-character password fails the 6 to 12 length rule. A malformed email and a valid
        // email with an empty password both show the email warning. None of the three submissions
        // reached the email-check endpoint.
        fill(Accounts.EMAIL, "12345");
        assertEquals("密码应该是6-12位", ShadowToast.getTextOfLatestToast());
        fill("not-an-email", Accounts.PWD);
        assertEquals(activity.getString(R.string.email_warn), warning());
        fill(Accounts.EMAIL, "");
        assertEquals(activity.getString(R.string.email_warn), warning());
        assertEquals(0, server.count("User/CheckEmail"));
    }
}
