/*
 * Drives the home screen's Back handling through whole key presses and checks the timing. A first
 * press only shows a prompt toast. A second press more than two seconds later starts the count
 * again with a new toast. A press within two seconds of that one finishes the activity.
 */
package com.telrara.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.telrara.Looping;
import com.telrara.module.home.HomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Back leaves the home screen only when pressed twice within two seconds. */
@RunWith(RobolectricTestRunner.class)
public class LeavingTest {

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        Home.connect();
        HomePage home = Home.open();
        back(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Waiting 2100 ms runs past the window, so the next press shows a second toast instead of
        // leaving.
        Looping.idle(2100);
        back(home);
        assertFalse(home.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        Looping.idle(1500);
        back(home);
        assertTrue(home.isFinishing());
    }

    private static void back(HomePage home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
