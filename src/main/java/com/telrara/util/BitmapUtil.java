/*
 * Decodes drawable resources straight from their raw resource streams, so each bitmap keeps the
 * file's own pixel size instead of being scaled to the screen density. It then puts the result
 * into an ImageView's source or into a view's background, both through readLocalBitmap.
 */
package com.telrara.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads drawable pictures from their raw streams, unscaled by screen density, into views.
 */
public class BitmapUtil {

    /**
     * The stream is closed in finally whether decoding succeeds or throws; a failed close is only
     * printed.
     */
    public static Bitmap readLocalBitmap(Context context, int resId) {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadSrc(ImageView view, int resId) {
        view.setImageBitmap(readLocalBitmap(view.getContext(), resId));
    }

    public static void loadBackground(View view, int resId) {
        view.setBackgroundDrawable(new BitmapDrawable(view.getResources(),
                readLocalBitmap(view.getContext(), resId)));
    }
}
