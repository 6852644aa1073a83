package com.telrara.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Static helpers shared by the screens: bitmaps, streams, input checks.
 */
public class Utils {

    /**
     * Decodes a drawable resource from its raw stream, unscaled, so large backgrounds cost no
     * more than their own pixels.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        return BitmapUtil.readLocalBitmap(context, resId);
    }

    /** Decodes the picture in file, or the resource defResId when the file cannot be read. */
    public static Bitmap readBitMap(Context context, File file, int defResId) {
        return readBitMap(context, file, defResId, false);
    }

    /**
     * As readBitMap(Context, File, int), but with nullOnFail true an unreadable file gives null
     * instead of the default picture.
     */
    public static Bitmap readBitMap(Context context, File file, int defResId, boolean nullOnFail) {
        Bitmap bitmap = null;
        try {
            // A missing file throws FileNotFoundException, an IOException, and so lands in the
            // catch. Bytes that are not a picture decode to null, which also leads to the default
            // below.
            bitmap = getPicFromBytes(readStream(new FileInputStream(file)), null);
        } catch (IOException e) {
            // No readable file: bitmap stays null.
        }
        // With nullOnFail true, null comes back and the default resource is never read.
        if (bitmap == null && !nullOnFail) {
            bitmap = readBitMap(context, defResId);
        }
        return bitmap;
    }

    public static boolean checkEmail(String email) {
        // email must not be null.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when v is an EditText and the touch falls outside it, i.e. the soft keyboard should
     * be hidden. The event's coordinates are window coordinates.
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            // getX and getY are relative to the view that got the event. They match window
            // coordinates only when that view fills the window.
            float x = event.getX();
            float y = event.getY();
            // Edges count as inside. For an EditText at x 20 and 100 wide, a touch at 120 keeps
            // the keyboard and one at 121 hides it.
            return x < location[0] || x > location[0] + v.getWidth()
                    || y < location[1] || y > location[1] + v.getHeight();
        }
        return false;
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            // read returns -1 only at the end, so a read of 0 bytes goes on looping.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
        return out.toByteArray();
    }

    /** Decodes an encoded picture; opts may be null. */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        // bytes must not be null; data that is not a picture gives null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    }

    /** Writes the bitmap to file as PNG. */
    public static void savePhoto(File file, Bitmap bitmap) throws IOException {
        // An existing file is cut to nothing and overwritten.
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            // The file is closed even when compress or flush throws.
            out.close();
        }
    }

    /** Sets the visibility of v; a view that is not there yet (null) is skipped. */
    public static void setVisiable(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** Reads the stream as UTF-8 text (a JSON reply) and closes it. */
    public static String ConvertStream2Json(InputStream in) throws IOException {
        // The whole stream is read before decoding, so a multi-byte character cannot be split at a
        // 4096-byte buffer boundary.
        return new String(readStream(in), "UTF-8");
    }

    /** True for null, "" or text of only white space. */
    public static boolean isWhiteSpace(String str) {
        return str == null || str.trim().length() == 0;
    }
}
