/*
 * Opens the recommended apps screen from the home page's side menu, with the server reset and a
 * user uuid set. It then checks the title, that ten entries are listed, and that clicking row 2
 * starts a VIEW intent on the shop address. After a scroll, each visible row must show the title
 * of its own adapter position, which catches recycled row views that keep an older entry's text.
 */
package com.telrara.skin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telrara.Looping;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.module.home.HomePage;
import com.telrara.standin.ServerStandIn;
import com.telrara.usercenter.FragmentTuijian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The recommended apps open from the side menu, list their entries and open a row's page. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {

    @Test
    public void opensFromTheMenuWithItsList() {
        ServerStandIn.start().reset();
        TelraRaApplication.userInfo.setUuid("1001");
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        FragmentTuijian screen = Menu.open(home, R.id.tuijian, FragmentTuijian.class);
        // Idles so the list is filled and laid out before rows are read by child index.
        Looping.idle(100);

        assertEquals("推荐应用", ((TextView) screen.findViewById(R.id.title_bar_text)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("标题0", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("详细信息1", ((TextView) list.getChildAt(1).findViewById(R.id.info)).getText().toString());

        // Position and id are both 2; with the list still at the top, child 2 is adapter row 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent open = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.shop.example", open.getDataString());

        // scrolled on, each row shows its own entry
        list.scrollListBy(list.getHeight() / 2);
        Looping.idle(100);
        // After the scroll, child i stands for position getFirstVisiblePosition() + i; with first
        // visible 3, for example, child 0 must read the title prefix followed by 3.
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals("标题" + (list.getFirstVisiblePosition() + i),
                    ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
    }
}
