/*
 * Checks PigUtil's banding functions on both sides of each band edge: the UV, field and
 * comfort-index levels, their prompt names, their alarm thresholds and the combined level that
 * picks the home screen drawable. Each level function takes one of the detail-page fragments, and
 * each prompt and alarm function takes the activity. The setup therefore builds the activity and
 * pulls the three fragments out of it before any test runs.
 */
package com.telrara.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.module.home.CePage;
import com.telrara.module.home.EmrPage;
import com.telrara.module.home.ThPage;
import com.telrara.module.home.UviPage;
import com.telrara.util.PigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The level rules of the detail pages and the home screen, at the edges of their bands. */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {
    private CePage ce;
    private ThPage th;
    private UviPage uvi;
    private EmrPage emr;

    @Before
    public void openTheDetailPages() {
        TelraRaApplication.userInfo.setUuid("1001");
        ce = Robolectric.buildActivity(CePage.class).setup().get();
        // The fragments come out of the activity's own layout and are found by their container ids
        // through EnvironmentPagesTest's helper.
        th = (ThPage) EnvironmentPagesTest.fragment(ce, R.id.page_env_results_th);
        uvi = (UviPage) EnvironmentPagesTest.fragment(ce, R.id.page_env_results_uvi);
        emr = (EmrPage) EnvironmentPagesTest.fragment(ce, R.id.page_env_results_emr);
    }

    @Test
    public void uvBandsMeetWithoutGaps() {
        // raw readings are hundredths: 0-2, 3-4, 5-6, 7-9 and 10 and above
        int[] raw = { 0, 200, 201, 250, 400, 401, 450, 600, 601, 900, 901, 950, 1100 };
        // Pairs each raw reading with its expected level at both ends of every band. For example,
        // 200 (2.00) is still level 1 while 201 (2.01) is already level 2, and 901 is the first
        // reading at level 5.
        int[] level = { 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 5, 5, 5 };
        for (int i = 0; i < raw.length; i++)
            assertEquals("UV " + raw[i], level[i], PigUtil.getUviLevel(raw[i], uvi));
        // The prompts take the index itself rather than hundredths, so the same edges appear as 2
        // and 2.01, and as 9 and 9.01; element [1] is the band name.
        assertEquals("最弱", PigUtil.getUviPrompt(2f, ce)[1]);
        assertEquals("弱", PigUtil.getUviPrompt(2.01f, ce)[1]);
        assertEquals("强", PigUtil.getUviPrompt(9f, ce)[1]);
        assertEquals("很强", PigUtil.getUviPrompt(9.01f, ce)[1]);
        // The UV alarm starts just above 9, at the same edge as level 5.
        assertFalse(PigUtil.isAlarmUvi(9f, ce));
        assertTrue(PigUtil.isAlarmUvi(9.01f, ce));
    }

    @Test
    public void fieldBandsAreCompared() {
        // raw 2896 is 0 V and each 23.77 more is a volt: 2919 = 0.97 V, 2920 = 1.01 V, 2967 = 2.99 V, 2968 = 3.03 V
        int[] raw = { 2896, 2919, 2920, 2967, 2968, 2974 };
        // On the scale in the comment above, 0.97 V and 1.01 V sit on either side of 1 V, and 2.99
        // V and 3.03 V sit on either side of 3 V, so the level changes between each pair.
        int[] level = { 1, 1, 2, 2, 3, 3 };
        String[] name = { "弱", "弱", "中等", "中等", "强", "强" };
        for (int i = 0; i < raw.length; i++) {
            assertEquals("field " + raw[i], level[i], PigUtil.getMagLevel(raw[i], emr));
            assertEquals("field " + raw[i], name[i], PigUtil.getMagPrompts(raw[i], ce)[1]);
        }
        // The field alarm begins at the same raw value as level 3, 2968.
        assertFalse(PigUtil.isAlarmMag(2967, ce));
        assertTrue(PigUtil.isAlarmMag(2968, ce));
    }

    @Test
    public void comfortIndexFollowsTheTemperatureAndItsNineBands() {
        // the comfort index divides by 45 minus the temperature, so 45 % humidity is no pole
        assertEquals(70f, PigUtil.getSSD(20f, 45f), 0f);
        assertEquals(80f, PigUtil.getSSD(25f, 50f), 0f);
        // The values run down through every edge, each edge value paired with the one just past
        // it. For example, 86 and 85 split the two hottest names and 26 and 25 the two coldest;
        // element [0] is the feel name.
        int[] ssd = { 86, 85, 80, 79, 76, 75, 71, 70, 59, 58, 51, 50, 39, 38, 26, 25, 0 };
        String[] feel = { "很热", "炎热", "炎热", "暖", "暖", "偏暖", "偏暖", "舒适", "舒适", "凉爽", "凉爽", "凉", "凉", "冷", "冷", "很冷", "很冷" };
        for (int i = 0; i < ssd.length; i++)
            assertEquals("SSD " + ssd[i], feel[i], PigUtil.getBodyFeel(ssd[i], ce)[0]);
        // at 50 %: 8.7 degC is 50, 8.8 is 51, 20.4 is 71 and 20.5 is 72
        assertArrayEquals(new int[] { 1, 2, 2, 3 }, new int[] { PigUtil.getSSDLevel(8.7f, 50f, th),
                PigUtil.getSSDLevel(8.8f, 50f, th), PigUtil.getSSDLevel(20.4f, 50f, th), PigUtil.getSSDLevel(20.5f, 50f, th) });
        // Alarms fire outside 25 to 76, so 77 and 24 are the first alarm values on each side.
        assertFalse(PigUtil.isAlarmBodyFeel(76, ce));
        assertTrue(PigUtil.isAlarmBodyFeel(77, ce));
        assertFalse(PigUtil.isAlarmBodyFeel(25, ce));
        assertTrue(PigUtil.isAlarmBodyFeel(24, ce));
    }

    @Test
    public void overallLevelNeedsAllThreeGoodOrAllThreeBad() {
        // comfort index, UV index and field in thousandths of a volt
        assertEquals(0, PigUtil.getCeDrawable(51, 1.99f, 999, ce)[1]);
        assertEquals(0, PigUtil.getCeDrawable(58, 0f, 0, ce)[1]);
        // Level 0 needs all three readings in their good bands, as 51 and 58 do with UV under 2
        // and field under 1000. Moving just one reading out, to 59, 50, UV 2 or field 1000, gives
        // level 1.
        assertEquals(1, PigUtil.getCeDrawable(59, 1f, 500, ce)[1]);
        assertEquals(1, PigUtil.getCeDrawable(50, 1f, 500, ce)[1]);
        assertEquals(1, PigUtil.getCeDrawable(55, 2f, 500, ce)[1]);
        assertEquals(1, PigUtil.getCeDrawable(55, 1f, 1000, ce)[1]);
        // Element [0] is the drawable id that goes with the level in [1].
        assertEquals(R.drawable.level_ce_good, PigUtil.getCeDrawable(55, 1f, 500, ce)[0]);
        // Level 2 needs all three readings at alarm values: comfort index 77 or 24, UV above 9 and
        // field above 3000. Taking any one back inside, as 76, 9 or 3000 do below, leaves level 1.
        assertEquals(2, PigUtil.getCeDrawable(77, 9.01f, 3001, ce)[1]);
        assertEquals(2, PigUtil.getCeDrawable(24, 10f, 3200, ce)[1]);
        assertEquals(1, PigUtil.getCeDrawable(76, 10f, 3200, ce)[1]);
        assertEquals(1, PigUtil.getCeDrawable(80, 9f, 3200, ce)[1]);
        assertEquals(1, PigUtil.getCeDrawable(80, 10f, 3000, ce)[1]);
        assertEquals(R.drawable.level_ce_bad, PigUtil.getCeDrawable(80, 10f, 3200, ce)[0]);
    }
}
