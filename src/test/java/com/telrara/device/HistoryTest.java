package com.telrara.device;

import static org.junit.Assert.assertEquals;

import com.telrara.data.dao.CeBean;
import com.telrara.standin.DeviceStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends DeviceTestBase {

    static final String MAC = "C4:BE:84:00:00:31";
    static final long HALF_HOUR = 30 * 60 * 1000;
    /** Records: temperature, humidity, UV, field, newest first; R[1] is a night record (UV 0). */
    static final double[][] R = { { 21.0, 40.0, 1.5, 0.5 }, { 21.5, 41.0, 0.0, 0.6 }, { 22.0, 42.0, 3.5, 0.7 },
            { 22.5, 43.0, 4.5, 0.8 } };

    /**
     * Stored values are scaled integers: 21.0 degrees becomes 210, and UV 1.5 becomes 150 with a
     * floor of 10, so R[1]'s 0.0 is stored as 10. A field of 0.5 gives round(2896 + 11.885) =
     * 2908.
     */
    static void assertRecord(double[] expected, CeBean row) {
        assertEquals((int) Math.round(expected[0] * 10), (int) row.getTemp());
        assertEquals((int) Math.round(expected[1] * 10), (int) row.getHum());
        assertEquals(Math.max(10, (int) Math.round(expected[2] * 100)), (int) row.getUvi()); // kept as 0.1 at least
        assertEquals((int) Math.round(2896 + expected[3] * 23.77), (int) row.getEmr());
        assertEquals("1001", row.getUuid());
    }

    /** The device holds records r0 (newest) .. rn; the app stores them as it reads them on connect. */
    static DeviceStandIn pigWith(double[]... records) {
        DeviceStandIn pig = new DeviceStandIn("piggy-31", MAC);
        for (double[] r : records)
            pig.history.add(r);
        return pig;
    }

    DeviceStandIn dropOnHistory;

    /**
     * Called on every characteristic read; the first history read drops the link once, then clears
     * the field so later reads pass.
     */
    @Override
    public void onRead(String key, String address, String value) {
        if (dropOnHistory != null && key.startsWith("0000ffa1")) {
            dropOnHistory.dropLink(); // out of range while the history is read
            dropOnHistory = null;
        }
    }

    @Test
    public void theDevicesRecordsAreStoredHalfAnHourApartNewestFirst() {
        pigWith(R);
        long before = System.currentTimeMillis();
        connect(MAC);
        until(() -> rows(1).size() == 4);
        idle(500);
        List<CeBean> rows = fourRecordsHalfAnHourApart();
        long newest = rows.get(0).getTime().getTime();
        // The newest record's time falls on a whole minute, no later than the connect and less
        // than half an hour plus a minute before it.
        assertEquals(0, newest % 60000);
        assertEquals(true, newest <= before && before - newest < HALF_HOUR + 60000);
    }

    @Test
    public void nothingPastTheEndMarkIsStored() {
        pigWith(R[0], R[1], DeviceStandIn.END_MARK, new double[] { 30.0, 60.0, 5.0, 1.0 });
        connect(MAC);
        until(() -> rows(1).size() == 2);
        idle(500);
        assertEquals(2, rows(1).size());
        assertRecord(R[0], rows(1).get(0));
        assertRecord(R[1], rows(1).get(1));
    }

    @Test
    public void aRecordAlreadyStoredIsNotStoredAgain() throws InterruptedException {
        // Both connects must count back from the same half-hour mark, or the second read would
        // give the stored records new times.
        inOneHalfHour();
        // three records: the end mark comes second in a notification
        DeviceStandIn pig = pigWith(R[0], R[1], R[2]);
        connect(MAC);
        until(() -> rows(1).size() == 3);
        app.disconnect(true);
        // The new record is added as the oldest, so the second read sees four records of which
        // only one is new.
        pig.history.add(R[3]);
        connect(MAC);
        until(() -> rows(1).size() == 4);
        idle(500);
        List<CeBean> rows = rows(1);
        assertEquals(4, rows.size());
        for (int i = 0; i < 4; i++)
            assertRecord(R[i], rows.get(i));
    }

    @Test
    public void aReadCutShortByALostLinkIsReadAgainWithTheSameTimes() throws InterruptedException {
        inOneHalfHour();
        dropOnHistory = pigWith(R);
        connect(MAC);
        // connect returns after discovery, by which time the cut-off read has stored two records.
        // The second connect reads all four, and the spacing check shows the first two kept their
        // times and were not stored twice.
        assertEquals(2, rows(1).size());
        connect(MAC);
        until(() -> rows(1).size() >= 4);
        idle(500);
        fourRecordsHalfAnHourApart();
    }

    /** The stored history: R's four records, newest first, half an hour apart. */
    private static List<CeBean> fourRecordsHalfAnHourApart() {
        List<CeBean> rows = rows(1);
        assertEquals(4, rows.size());
        for (int i = 0; i < 4; i++) {
            assertRecord(R[i], rows.get(i));
            if (i > 0)
                assertEquals(HALF_HOUR, rows.get(i - 1).getTime().getTime() - rows.get(i).getTime().getTime());
        }
        return rows;
    }
}
