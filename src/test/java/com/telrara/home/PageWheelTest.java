/*
 * Lays out a PageWheelLinearLayout 300 px wide and 100 px high and feeds it a BaseAdapter whose
 * pages are text views named by their position. It then checks which page sits under the scroll
 * offset after setPosition, snapToScreen, snapToDestination and a data change. Each page is
 * exactly one wheel width, so the child under the view is at index scrollX / WIDTH.
 */
package com.telrara.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrara.Looping;
import com.telrara.view.PageWheelLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The page wheel keeps five pages of its adapter and shows the item it names as current. */
@RunWith(RobolectricTestRunner.class)
public class PageWheelTest {
    /**
     * Page width and wheel width are the same, which keeps settled scroll offsets at whole
     * multiples of a page.
     */
    private static final int WIDTH = 300;
    private final List<String> items = new ArrayList<String>();
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        // Builds a fresh view on every call and ignores convertView, with fixed 300-by-100 layout
        // params.
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = new TextView(RuntimeEnvironment.getApplication());
            text.setText(items.get(position));
            text.setLayoutParams(new LinearLayout.LayoutParams(WIDTH, 100));
            return text;
        }
    };
    private PageWheelLinearLayout wheel;

    private void wheelOf(int count) {
        for (int i = 0; i < count; i++)
            items.add("" + i);
        wheel = new PageWheelLinearLayout(RuntimeEnvironment.getApplication());
        // The wheel is sized before setAdapter, and 100 ms of looper time afterwards lets any
        // posted work run.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, WIDTH, 100);
        wheel.setAdapter(adapter);
        Looping.idle(100);
    }

    /** The item at the wheel's scroll offset, once the scroll has run its course. */
    private String shown() {
        Looping.idle(2000);
        // computeScroll is called once by hand after the wait so the final scroll position is
        // applied before scrollX is read.
        wheel.computeScroll();
        // For example, a scrollX of 600 reads child 2. Its text says which item that child holds,
        // which need not equal the index because the wheel keeps only some pages.
        return ((TextView) wheel.getChildAt(wheel.getScrollX() / WIDTH)).getText().toString();
    }

    @Test
    public void setPositionShowsTheItemAlsoNearTheEnd() {
        wheelOf(3);
        wheel.setPosition(0);
        assertEquals("0", shown());

        // The list is cleared before the second wheel because wheelOf appends to the shared items.
        items.clear();
        wheelOf(7);
        wheel.setPosition(6);
        assertEquals("6", shown());
        assertEquals(6, wheel.getCurrentItem());
    }

    @Test
    public void pagingForwardAndBackReachesEveryItem() {
        wheelOf(8);
        for (int i = 1; i < 8; i++) {
            wheel.snapToScreen(wheel.getCurrentItem() + 1);
            assertEquals(i, wheel.getCurrentItem());
            assertEquals("" + i, shown());
        }
        for (int i = 6; i >= 0; i--) {
            wheel.snapToScreen(wheel.getCurrentItem() - 1);
            assertEquals(i, wheel.getCurrentItem());
            assertEquals("" + i, shown());
        }
        // a short drag that is let go snaps back to the item shown
        wheel.snapToScreen(1);
        wheel.snapToScreen(2);
        wheel.snapToScreen(3);
        shown();
        wheel.scrollBy(20, 0);
        wheel.snapToDestination();
        assertEquals(3, wheel.getCurrentItem());
        assertEquals("3", shown());
    }

    @Test
    public void aChangeOfTheDataAfterPagingShowsTheItemNamedCurrent() {
        wheelOf(8);
        for (int i = 0; i < 3; i++)
            wheel.snapToScreen(wheel.getCurrentItem() + 1);
        assertEquals("3", shown());
        // After the adapter reports a change, the page shown must match getCurrentItem, whichever
        // item that now is.
        items.add("8");
        adapter.notifyDataSetChanged();
        String shown = shown();
        assertEquals("" + wheel.getCurrentItem(), shown);
    }
}
