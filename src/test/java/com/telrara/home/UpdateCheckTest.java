/*
 * Drives the home page against a server that reports an app version, then checks the update
 * dialog. With version code 2 the dialog names 1.1, and its positive button starts a VIEW intent
 * on the download address. With version code 1 the check request is still made, but no dialog
 * appears. Both tests set the server's version before opening the home page, so the check made as
 * the page opens sees it.
 */
package com.telrara.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.telrara.Looping;
import com.telrara.module.home.HomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen asks the server for the newest version and offers a newer one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void offersANewerVersionAndOpensItsAddress() throws Exception {
        Home.connect();
        Home.server.setAppVersion(2, "1.1", "http://www.shop.example/telrara-1.1.apk", "修复了一些问题");
        HomePage home = Home.open();
        Looping.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
        // Drains every activity already started while the home page opened, so the next intent
        // read after the click is the one the dialog's button caused.
        while (shadowOf(home).getNextStartedActivity() != null)
            ;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the main looper time to run the click's handling before the started intent is
        // read.
        Looping.idle(100);
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.shop.example/telrara-1.1.apk", download.getDataString());
    }

    @Test
    public void saysNothingWhenTheAppIsCurrent() throws Exception {
        Home.connect();
        Home.server.setAppVersion(1, "1.0", "http://www.shop.example/telrara-1.0.apk", "");
        Home.open();
        // Waits up to 5000 ms for one App/CheckAppVersion request, so the missing dialog below
        // follows a completed check rather than one still pending.
        assertTrue(Home.server.await("App/CheckAppVersion", 1, 5000));
        Looping.idle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
