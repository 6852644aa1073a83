/*
 * Checks with Robolectric that tapping an area of SkinTestActivity measures it, shows the result
 * and saves a SkinBean row. Before each test the app is bound and connected to a device at one
 * address, and then the screen is built. Each test sets the device's skinMoisture, clicks the
 * area, idles the looper and checks the area's views and the stored rows. One test takes an
 * accepted reading; the other takes a refused reading and then measures the same area again.
 */
package com.telrara.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.telrara.Looping;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.bluetooth.BluetoothConstant;
import com.telrara.data.dao.SkinBean;
import com.telrara.skintest.SkinTestActivity;
import com.telrara.standin.DeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The skin test screen measures a tapped area on the device and stores the reading under it. */
@RunWith(RobolectricTestRunner.class)
public class SkinMeasureTest {
    /**
     * Its skinMoisture is the value the next measurement returns, so each test sets it before
     * clicking.
     */
    private DeviceStandIn device;
    private SkinTestActivity screen;

    @Before
    public void connectAndOpen() {
        BluetoothConstant.clear();
        // Checked later as the uuid of the stored row.
        TelraRaApplication.userInfo.setUuid("1001");
        device = new DeviceStandIn("piggy-07", "C4:BE:84:00:00:07");
        TelraRaApplication app = TelraRaApplication.getInstance();
        // The same address the device was made with, so the connection goes to it.
        app.setBindAddress("C4:BE:84:00:00:07");
        app.connection(app.getBindAddress());
        Looping.idle(500);
        assertTrue(app.isConnect());
        // Built only after isConnect holds, so the screen opens with the app already connected.
        screen = Robolectric.buildActivity(SkinTestActivity.class).setup().get();
    }

    @Test
    public void tappedAreaShowsItsReadingAndStoresIt() {
        device.skinMoisture = 45; // raw 3393
        View forehead = screen.findViewById(R.id.skintest_forehead);
        forehead.findViewById(R.id.skintest_part_image_re).performClick();
        // Right after the click, before the looper runs, the part image shows. The idle lets the
        // reading arrive and hide it.
        assertEquals(View.VISIBLE, forehead.findViewById(R.id.skintest_part_image).getVisibility());
        Looping.idle(500);

        assertEquals(View.GONE, forehead.findViewById(R.id.skintest_part_image).getVisibility());
        TextView percent = (TextView) forehead.findViewById(R.id.skintest_part_percent);
        assertEquals("45", percent.getText().toString());
        assertEquals(View.VISIBLE, percent.getVisibility());
        TextView level = (TextView) forehead.findViewById(R.id.skintest_part_result);
        assertEquals("正常", level.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.skin_well_good), level.getCurrentTextColor());
        assertEquals(R.drawable.level_good_bg,
                shadowOf(forehead.findViewById(R.id.skintest_part_image_re).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, forehead.findViewById(R.id.skintest_part_again_image).getVisibility());

        // The ring is full from the top round to 45 %: past the right-hand side, not yet at the left.
        View ring = forehead.findViewById(R.id.skintest_part_progress_image);
        assertEquals(View.VISIBLE, ring.getVisibility());
        Bitmap bitmap = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bitmap));
        // 3 dp in pixels: at density 2.0 that is 6 px in from each side, at half the height.
        int edge = (int) (3 * screen.getResources().getDisplayMetrics().density);
        // 45 % of 360° is 162° from the top, which passes the right side at 90° but not the left
        // side at 270°. So the right pixel is opaque and the left one is mostly clear.
        assertEquals(255, Color.alpha(bitmap.getPixel(ring.getWidth() - edge, ring.getHeight() / 2)));
        assertTrue(Color.alpha(bitmap.getPixel(edge, ring.getHeight() / 2)) < 128);

        List<SkinBean> rows = TelraRaApplication.getSkinBeanDao().loadAll();
        assertEquals(1, rows.size());
        // The screen shows 45, but the row keeps the raw 3393.
        assertEquals(3393, (int) rows.get(0).getForehead());
        assertNull(rows.get(0).getNose());
        assertEquals("1001", rows.get(0).getUuid());
        TextView nose = (TextView) screen.findViewById(R.id.skintest_nose).findViewById(R.id.skintest_part_percent);
        assertEquals(View.GONE, nose.getVisibility());
    }

    @Test
    public void readingOutOfRangeIsRefused() {
        device.skinMoisture = 90; // raw 2376, below 2560
        View nose = screen.findViewById(R.id.skintest_nose);
        nose.findViewById(R.id.skintest_part_image_re).performClick();
        Looping.idle(500);

        assertEquals("未正确接触皮肤", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, nose.findViewById(R.id.skintest_part_image).getVisibility());
        assertEquals(View.GONE, nose.findViewById(R.id.skintest_part_percent).getVisibility());
        // The refused reading writes no row, so the only row at the end comes from the second
        // measurement.
        assertEquals(0, TelraRaApplication.getSkinBeanDao().loadAll().size());

        // The area can be measured again straight away.
        device.skinMoisture = 45;
        nose.findViewById(R.id.skintest_part_image_re).performClick();
        Looping.idle(500);
        assertEquals(3393, (int) TelraRaApplication.getSkinBeanDao().loadAll().get(0).getNose());
    }
}
