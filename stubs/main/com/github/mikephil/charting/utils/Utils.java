// Stand-in for MPAndroidChart 1.x's Utils, written from the app's calls: dp to pixels with the
// display metrics a chart hands over when it is built.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils
{
    private static Resources res;

    public static void init(Resources resources)
    {
        res = resources;
    }

    public static float convertDpToPixel(float dp)
    {
        Resources r = res != null ? res : Resources.getSystem();
        return dp * r.getDisplayMetrics().density;
    }
}
