// Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib),
// written from HomePage's calls: a left menu that sits behind the content and is shown by
// sliding the content to the right, leaving behindOffset of it in view.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout
{
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View behind;
    private View content;
    private int behindOffset;
    private float fadeDegree;
    private boolean fadeEnabled;
    private float behindScrollScale;
    private int touchModeAbove;
    private boolean menuShowing;
    private boolean closing;
    private float downX, downY;
    private ValueAnimator slide;
    private final Paint fadePaint = new Paint();

    public SlidingMenu(Context context)
    {
        super(context);
    }

    /** The menu: it takes the whole width but behindOffset, and stays hidden until showMenu(). */
    public void setMenu(View view)
    {
        if (behind != null)
            removeView(behind);
        behind = view;
        behind.setVisibility(menuShowing ? VISIBLE : GONE);
        addView(behind, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBehindOffset(behindOffset);
    }

    public void setContent(View view, ViewGroup.LayoutParams params)
    {
        if (content != null)
            removeView(content);
        content = view;
        addView(content, params);
    }

    public void setMode(int mode)
    {
        // The library also accepts a right menu and menus on both sides. This stub throws for
        // anything but LEFT.
        if (mode != LEFT)
            throw new IllegalArgumentException("only the left menu is stood in for");
    }

    public void setBehindOffset(int offset)
    {
        behindOffset = offset;
        if (behind != null)
        {
            ((MarginLayoutParams) behind.getLayoutParams()).rightMargin = offset;
            behind.requestLayout();
        }
    }

    public void setFadeDegree(float degree)
    {
        fadeDegree = degree;
    }

    public void setFadeEnabled(boolean enabled)
    {
        fadeEnabled = enabled;
    }

    public void setBehindScrollScale(float scale)
    {
        behindScrollScale = scale;
    }

    public void setTouchModeAbove(int mode)
    {
        touchModeAbove = mode;
    }

    public void showMenu()
    {
        menuShowing = true;
        slideTo(getWidth() - behindOffset);
    }

    /**
     * This is private here, while the library's showContent() is public. So once the menu is open,
     * only a touch can close it.
     */
    private void showContent()
    {
        menuShowing = false;
        slideTo(0);
    }

    private void slideTo(final float x)
    {
        if (behind == null || content == null)
            return;
        if (slide != null)
            slide.cancel();
        behind.setVisibility(VISIBLE);
        slide = ValueAnimator.ofFloat(content.getTranslationX(), x);
        slide.setDuration(250);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                scrollContentTo((Float) animation.getAnimatedValue());
            }
        });
        slide.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (!menuShowing)
                    behind.setVisibility(GONE);
            }
        });
        slide.start();
    }

    /** Places the content x pixels to the right; the menu trails it by behindScrollScale. */
    private void scrollContentTo(float x)
    {
        content.setTranslationX(x);
        behind.setTranslationX((x - behind.getWidth()) * behindScrollScale);
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == behind && fadeEnabled && behind.getWidth() > 0)
        {
            // The menu is darkened by fadeDegree when closed, and less the further it is open.
            float x = content.getTranslationX();
            fadePaint.setARGB((int) (255 * fadeDegree * (1 - x / behind.getWidth())), 0, 0, 0);
            canvas.drawRect(0, 0, x, getHeight(), fadePaint);
        }
        return more;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (content == null)
            return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            downX = ev.getX();
            downY = ev.getY();
            // With the menu open, a touch on the strip of content still in view closes it.
            closing = menuShowing && downX >= content.getTranslationX();
            return closing;
        }
        float dx = ev.getX() - downX;
        // Only TOUCHMODE_FULLSCREEN lets a swipe open the menu here. In the library, margin mode
        // also opens it from a swipe at the edge. The menu then slides open on its own instead of
        // following the finger.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !menuShowing
                && touchModeAbove == TOUCHMODE_FULLSCREEN
                && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && dx > Math.abs(ev.getY() - downY))
        {
            // A swipe to the right anywhere on the content opens the menu.
            showMenu();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The menu closes only when a tap that began on the visible strip of content lifts. There
        // is no drag back as in the library.
        if (closing && ev.getActionMasked() == MotionEvent.ACTION_UP)
        {
            closing = false;
            showContent();
        }
        return closing;
    }
}
