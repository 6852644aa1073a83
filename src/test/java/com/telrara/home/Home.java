package com.telrara.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.telrara.Looping;
import com.telrara.TelraRaApplication;
import com.telrara.bluetooth.BluetoothConstant;
import com.telrara.module.home.HomePage;
import com.telrara.standin.DeviceStandIn;
import com.telrara.standin.ServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A signed-in user whose bound sensor is connected, and the home screen opened as the app opens it. */
final class Home {
    static final String PHONE = "860000000000017";
    static final String DEVICE = "C4:BE:84:00:00:17";

    static ServerStandIn server;
    static DeviceStandIn device;

    private Home() {
    }

    /** Starts the server and the device, signs in user 1001 and connects the bound device. */
    static DeviceStandIn connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ServerStandIn.start();
        server.reset();
        server.addAccount("pig@example.com", "secret1");
        server.addDevice(DEVICE, "10017");
        server.bind(PHONE, DEVICE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(PHONE);
        TelraRaApplication.userInfo.setUuid("1001");
        TelraRaApplication.userInfo.setEmail("pig@example.com");
        TelraRaApplication.userInfo.setUsername("小美");
        device = new DeviceStandIn("piggy", DEVICE);
        TelraRaApplication.getInstance().setBindAddress(DEVICE);
        TelraRaApplication.getInstance().connection(DEVICE);
        Looping.until(() -> TelraRaApplication.getInstance().isConnect() && BluetoothConstant.initCharaMap);
        Looping.idle(500);
        return device;
    }

    /** Opens the home screen; it asks the device for a reading, which is shown once it is in. */
    static HomePage open() throws Exception {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        Looping.idle(1000);
        return home;
    }
}
