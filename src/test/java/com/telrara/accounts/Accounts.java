package com.telrara.accounts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.telrara.R;
import com.telrara.login.LoginActivity;
import com.telrara.standin.ServerStandIn;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;

/** What the account tests share: the server stand-in, signing in, and waiting for the app's threads. */
final class Accounts {
    static final String EMAIL = "mei@example.com";
    static final String PWD = "secret1";

    private Accounts() {
    }

    static ServerStandIn server() {
        ServerStandIn server = ServerStandIn.start();
        // Reset on every use, since tests assert call counts such as 0 for calls that must not
        // happen.
        server.reset();
        return server;
    }

    /** Runs the main looper until cond holds: the screens' HTTP threads post their answers to it. */
    static void until(Callable<Boolean> cond) throws Exception {
        // Fails after 10 s of real time. The looper is idled before the first check, so answers
        // already posted count.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Signs in on a new login screen, with the server account (and its profile) made first if needed. */
    static LoginActivity signIn(ServerStandIn server) throws Exception {
        return signIn(server, Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    static LoginActivity signIn(ServerStandIn server, LoginActivity login) throws Exception {
        // The account is made only once, so signing in twice in one test reuses it.
        if (server.byEmail(EMAIL) == null) {
            ServerStandIn.Account account = server.addAccount(EMAIL, PWD);
            account.nickName = "小美";
            account.sex = "F";
            account.occupy = "白领";
            account.birthDay = "1990年5月6日";
        }
        View root = login.getWindow().getDecorView();
        type(root, R.id.login_name_text, EMAIL);
        type(root, R.id.login_pwd_text, PWD);
        root.findViewById(R.id.login_enter_but).performClick();
        // The login screen finishes only after a successful sign-in. The extra idle runs what
        // finishing posted.
        until(() -> login.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }
}
