/*
 * Opens a screen the way a user does. The title bar's left button shows the side menu fragment in
 * ll1, and the given entry in it is clicked. The started intents are then scanned for one aimed at
 * the wanted class, and the first match is built and set up. Earlier unrelated intents are
 * discarded, and an AssertionError is thrown when none matches.
 */
package com.telrara.skin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telrara.R;
import com.telrara.module.home.HomePage;

import org.robolectric.Robolectric;

/** Opens a screen as a user does: from the home screen's side menu. */
final class Menu {
    private Menu() {
    }

    static <T extends Activity> T open(HomePage home, int entry, Class<T> screen) {
        home.findViewById(R.id.titlebar_btn_left).performClick();
        home.getSupportFragmentManager().findFragmentById(R.id.ll1).getView().findViewById(entry).performClick();
        Intent started;
        do {
            started = shadowOf(home).getNextStartedActivity();
        } while (started != null && !started.getComponent().getClassName().equals(screen.getName()));
        if (started == null)
            throw new AssertionError(screen.getSimpleName() + " was not started");
        return Robolectric.buildActivity(screen, started).setup().get();
    }
}
