// Stand-in for the SlidingMenu library's SlidingFragmentActivity
// (com.jeremyfeinstein.slidingmenu.lib.app), written from HomePage's calls: the activity's
// content and the behind view both sit in one SlidingMenu, which is the window's content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity
{
    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu()
    {
        if (slidingMenu == null)
            slidingMenu = new SlidingMenu(this);
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID)
    {
        setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(View view)
    {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        getSlidingMenu().setContent(view, params);
        putInWindow();
    }

    /**
     * The library throws if no behind view is set by the time the activity is created. Here
     * nothing checks, and the menu is simply absent.
     */
    public void setBehindContentView(int layoutResID)
    {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
        putInWindow();
    }

    private void putInWindow()
    {
        if (slidingMenu.getParent() == null)
            super.setContentView(slidingMenu);
    }
}
