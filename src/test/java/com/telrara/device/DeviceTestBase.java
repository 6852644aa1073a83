package com.telrara.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telrara.TelraRaApplication;
import com.telrara.bluetooth.BluetoothConstant;
import com.telrara.data.dao.CeBean;
import com.telrara.data.dao.CeBeanDao;
import com.telrara.standin.ServerStandIn;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** What the device tests share: the server stand-in, a logged-in user, the phone's id, the looper. */
abstract class DeviceTestBase {

    static final String PHONE = "860000000000001";
    ServerStandIn server;
    TelraRaApplication app;

    @Before
    public void startPhone() {
        server = ServerStandIn.start();
        server.reset();
        app = (TelraRaApplication) RuntimeEnvironment.getApplication();
        TelraRaApplication.userInfo.setUuid("1001");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(PHONE);
        BluetoothConstant.clear(); // a new process starts with no characteristics
    }

    /** Runs the main looper (and lets the app's HTTP threads work) until done holds, at most 20 s. */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static ListView listOf(Dialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    private static ListView find(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    static List<CeBean> rows(int type) {
        return TelraRaApplication.getCeBeanDao().queryBuilder().where(CeBeanDao.Properties.Type.eq(type))
                .orderDesc(CeBeanDao.Properties.Time).list();
    }
}
