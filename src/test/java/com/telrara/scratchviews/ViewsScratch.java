package com.telrara.scratchviews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.github.mikephil.charting.data.*;
import com.github.mikephil.charting.utils.LimitLine;
import com.telrara.module.home.*;
import com.telrara.view.*;
import com.telrara.widget.*;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsScratch {
    static MotionEvent ev(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    static class Head extends LoadingLayout {
        String log = "";
        Head(Context c) { super(c); }
        protected View createLoadingView(Context c, AttributeSet a) { TextView t = new TextView(c); t.setHeight(100); t.setText("header"); return t; }
        public int getContentSize() { return getHeight(); }
        protected void onReset() { log += "R"; }
        protected void onPullToRefresh() { log += "P"; }
        protected void onReleaseToRefresh() { log += "L"; }
        protected void onRefreshing() { log += "F"; }
    }

    static class Ptr extends PullToRefreshBase<LinearLayout> {
        Ptr(Context c) { super(c); }
        protected LoadingLayout createHeaderLoadingLayout(Context c, AttributeSet a) { return new Head(c); }
        protected LinearLayout createRefreshableView(Context c, AttributeSet a) { return new LinearLayout(c); }
        protected boolean isReadyForPullUp() { return false; }
        protected boolean isReadyForPullDown() { return true; }
    }

    @Test
    public void all() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        a.setContentView(root);

        // pull to refresh
        Ptr ptr = new Ptr(a);
        root.addView(ptr, new LinearLayout.LayoutParams(-1, 400));
        View clickable = new TextView(a);
        clickable.setOnClickListener(v -> {});
        ptr.getRefreshableView().addView(clickable, new LinearLayout.LayoutParams(-1, 300));
        final int[] calls = {0};
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LinearLayout>() {
            public void onPullDownToRefresh(PullToRefreshBase<LinearLayout> v) { calls[0]++; }
            public void onPullUpToRefresh(PullToRefreshBase<LinearLayout> v) { }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Head head = (Head) ptr.getChildAt(0);
        System.out.println("ptr h=" + ptr.getHeight() + " padTop=" + ptr.getPaddingTop() + " head=" + head.getHeight() + " ref=" + ptr.getRefreshableView().getHeight() + " refTop=" + ptr.getRefreshableView().getTop());
        ptr.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 50));
        ptr.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, 100));
        ptr.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, 120));
        ptr.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 50, 120));
        System.out.println("short pull calls=" + calls[0] + " log=" + head.log + " state=" + head.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ptr.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 50));
        ptr.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, 100));
        ptr.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, 200));
        ptr.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 50, 200));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("long pull calls=" + calls[0] + " log=" + head.log + " state=" + head.getState() + " scrollY=" + ptr.getScrollY());
        ptr.onPullDownRefreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("complete log=" + head.log + " state=" + head.getState() + " scrollY=" + ptr.getScrollY());
        root.removeView(ptr);

        // web view
        MyWebView web = new MyWebView(a);
        root.addView(web, new LinearLayout.LayoutParams(-1, 200));
        shadowOf(Looper.getMainLooper()).idle();
        final int[] clicks = {0};
        web.setOnWebClickListener(v -> clicks[0]++);
        web.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 20, 20));
        web.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 20, 20));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("web clicks=" + clicks[0]);
        root.removeView(web);

        // switch
        SlideSwitch sw = new SlideSwitched(a);
        root.addView(sw);
        final boolean[] got = {false};
        sw.setOnCheckedChangeListener((b, c) -> got[0] = c);
        shadowOf(Looper.getMainLooper()).idle();
        sw.performClick();
        System.out.println("switch " + sw.getWidth() + "x" + sw.getHeight() + " checked=" + sw.isChecked() + " got=" + got[0]);
        root.removeView(sw);

        // circle
        CircleProgress cp = new CircleProgress(a);
        root.addView(cp, new LinearLayout.LayoutParams(200, 200));
        cp.setMainProgress(60);
        shadowOf(Looper.getMainLooper()).idle();

        // charts
        ArrayList<String> xs = new ArrayList<>();
        for (int i = 0; i < 13; i++) xs.add("" + i * 2);
        ArrayList<LineDataSet> sets = new ArrayList<>();
        int[] colors = {0xff00ff00, 0xffbf8fe5, 0xffff88a1, 0xff5e15f6};
        for (int z = 0; z < 4; z++) {
            ArrayList<Entry> es = new ArrayList<>();
            for (int i = 0; i < 10; i++) es.add(new Entry((float) (10 + z * 20 + 10 * Math.sin(i)), i));
            SmartLineDataSet s = new SmartLineDataSet(es, "S" + z);
            s.setColor(colors[z]); s.setDrawFilled(true); s.setFillColor(0x5AFF00); s.setFillAlpha(33); s.setCircleSize(3); s.setCircleColor(0xffffffff); s.setLineWidth(2);
            s.enableDashedLine(10, 0, 0);
            sets.add(s);
        }
        LineData ld = new LineData(xs, sets);
        ld.addLimitLine(new LimitLine(60));
        SmartLineChart lc = new SmartLineChart(a);
        root.addView(lc, new LinearLayout.LayoutParams(-1, 300));
        lc.setYLabelBase(new float[]{0, 100, 10});
        lc.setUnit(" %");
        lc.setEndPointer(new int[]{0xff90ec46, 0xffffffff}, new float[]{5, 2.5f});
        lc.setLimitPointer(new int[]{0xffff0000, 0xffff0000}, new float[]{3, 1.5f});
        lc.setDrawLegend(true);
        lc.setDescription("desc");
        lc.animateX(2500);
        lc.setData(ld);
        ((SmartLineDataSet) lc.getDataCurrent().getDataSets().get(1)).setEnabled(false);
        System.out.println("visible=" + lc.getVisibleDataSets().size() + " ylabels=" + lc.getYLabelTexts());
        ArrayList<BarEntry> bes = new ArrayList<>();
        for (int i = 0; i < 13; i++) bes.add(new BarEntry(i * 7, i));
        BarDataSet bs = new BarDataSet(bes, "B"); bs.setBarSpacePercent(35); bs.setBarShadowColor(0x55000000); bs.setColor(0xff5aff00);
        ArrayList<BarDataSet> bss = new ArrayList<>(); bss.add(bs);
        SmartBarChart bc = new SmartBarChart(a);
        root.addView(bc, new LinearLayout.LayoutParams(-1, 300));
        bc.setData(new BarData(xs, bss));
        bc.getXLabels().setCenterXLabelText(true);
        bc.setDrawYValues(true);
        bc.setValueDigits(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // swipe list
        SwipeListView list = new SwipeListView(a);
        root.addView(list, new LinearLayout.LayoutParams(-1, 300));
        final int[] status = {-1};
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 3; }
            public Object getItem(int p) { return p; }
            public long getItemId(int p) { return p; }
            public View getView(int p, View cv, ViewGroup parent) {
                SlideView sv = (SlideView) cv;
                if (sv == null) { sv = new SlideView(a); TextView t = new TextView(a); t.setText("row " + p); t.setHeight(80); sv.setContentView(t); sv.setOnSlideListener((v, s) -> status[0] = s); }
                sv.shrink();
                return sv;
            }
        });
        final int[] itemClicks = {0};
        list.setOnItemClickListener((p, v, pos, id) -> itemClicks[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        SlideView row = (SlideView) list.getChildAt(0);
        list.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 300, 20));
        list.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 250, 22));
        list.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 150, 22));
        list.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 150, 22));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("slide scrollX=" + row.getScrollX() + " holder=" + row.findViewById(com.telrara.R.id.holder).getWidth() + " status=" + status[0] + " itemClicks=" + itemClicks[0] + " rowW=" + row.getWidth());

        View decor = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("/tmp/views-scratch.png")) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
