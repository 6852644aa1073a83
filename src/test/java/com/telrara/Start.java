/*
 * Runs the app from the launcher activity named in its manifest against ServerStandIn and
 * DeviceStandIn, with the phone's device id set to the one the server binds to DEVICE. It then
 * prints the screen class, the visible texts and the bound address, and saves a PNG of the window.
 */
package com.telrara;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.telrara.standin.DeviceStandIn;
import com.telrara.standin.ServerStandIn;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does: the manifest's launcher activity in Robolectric, with the
 * server and device stand-ins running. Run with {@code mvn -q test -Dtest=Start}: it prints what
 * the screen shows and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String PHONE_ID = "860000000000001";
    static final String DEVICE = "C4:BE:84:00:00:01";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn server = ServerStandIn.start();
        server.addDevice(DEVICE, "10001");
        server.bind(PHONE_ID, DEVICE);
        new DeviceStandIn("piggy", DEVICE);
        // READ_PHONE_STATE is granted and PHONE_ID is set before the activity is built, so the app
        // can read the id that the server has bound to DEVICE.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(PHONE_ID);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher is resolved through the package manager rather than named, so the test
        // starts whatever activity the manifest marks as launcher.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // Five rounds. Each round calls server.await for Device/GetDeviceID, ignoring its result,
        // and then advances the main looper by one second so the app's delayed work runs.
        for (int second = 0; second < 5; second++) {
            server.await("Device/GetDeviceID", 1, 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        System.out.println("Bound device: " + TelraRaApplication.getInstance().getBindAddress());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup. A zero width or height would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first walk that prints each non-empty TextView text. A view that is not VISIBLE is
     * skipped together with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
