// Stand-in for com.meg7.widget.CustomShapeSquareImageView (CustomShapeImageView library), written
// from its callers: a square ImageView that shows a bitmap cut to a shape. Every shape is cut as
// a circle; the SVG mask named by svgRawRes is not read.
package com.meg7.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

public class CustomShapeSquareImageView extends ImageView
{
    public CustomShapeSquareImageView(Context context)
    {
        super(context);
    }

    public void setResource(Bitmap bitmap, int shape, int svgRawRes)
    {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap cut = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (side - bitmap.getWidth()) / 2f, (side - bitmap.getHeight()) / 2f, paint);
        setImageBitmap(cut);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }
}
