/*
 * Draws a path shape filled with a horizontal gradient through the given colours.
 */
package com.telrara.module.home;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.shapes.PathShape;

/**
 * A PathShape painted with a left-to-right gradient through the given colours.
 */
public class SmartShape extends PathShape {

    private final Shader mShader;

    public SmartShape(Path path, float stdWidth, float stdHeight, int[] colors) {
        super(path, stdWidth, stdHeight);
        // The gradient spans 0 to stdWidth in the shape's standard coordinates; null positions
        // spread the colours evenly, and CLAMP repeats the end colours past either edge.
        mShader = new LinearGradient(0, 0, stdWidth, 0, colors, null, Shader.TileMode.CLAMP);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setShader(mShader);
        super.draw(canvas, paint);
    }
}
