/*
 * Activity subclass that adds no fields or methods, so it behaves exactly like Activity.
 */
package com.telrara.module;

import android.app.Activity;

public class AbsPage extends Activity {
}
