package com.telrara.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.telrara.view.SlideSwitch;

/**
 * The same switch as com.telrara.view.SlideSwitch, under the name the reminder row uses.
 */
public class SlideSwitched extends SlideSwitch {

    /**
     * Both constructors go straight to SlideSwitch.
     */
    public SlideSwitched(Context context) {
        super(context);
    }

    public SlideSwitched(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
