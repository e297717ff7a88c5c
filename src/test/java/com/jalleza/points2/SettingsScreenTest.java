/*
 * Checks the settings switches by their effect on MainScreen: DMS entry and display, the three
 * unit switches acting as a group where one must always stay on, and how the shown range is
 * converted and labelled in each unit system.
 */
package com.jalleza.points2;

import static com.jalleza.points2.MainScreen.*;
import static org.junit.Assert.*;

import android.widget.Switch;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SettingsScreenTest extends AppTestBase {

    @Test
    public void dmsFormatShowsAndReadsDegreesMinutesSeconds() {
        startMain();
        clickSetting(0, 0);     // Format: DMS
        assertEquals("0:0:0", text(E_DI_LAT1));
        type(E_DI_LAT1, "0:0:0", E_DI_LON1, "0:30:0", E_DI_LAT2, "0:0:0", E_DI_LON2, "1:30:0");
        press(E_DI_CALC_RB);
        // The two longitudes differ by one degree on the equator, the same range as typing 0 and 1
        // in decimal degrees.
        assertEquals(111319.49, number(E_DI_RANGE), 0.1);
        assertEquals("0:30:0", text(E_DI_LON1));
    }

    @Test
    public void unitSwitchesAreExclusiveAndSetTheRangeUnit() {
        startMain();
        ActivityController<SettingsScreen> settings = openSettings();
        Switch metric = settingSwitch(settings, 1, 0);
        Switch us = settingSwitch(settings, 1, 1);
        Switch uk = settingSwitch(settings, 1, 2);
        assertTrue(metric.isChecked());
        us.performClick();
        assertTrue(us.isChecked());
        assertFalse(metric.isChecked());
        assertFalse(uk.isChecked());
        // Clicking the only checked unit switch turns it back on, so one unit always stays
        // selected.
        us.performClick();      // the only checked unit switch turned off is undone
        idle();
        assertTrue(us.isChecked());
        closeSettings(settings);

        assertEquals("ft", label2(E_DI_RANGE));
        type(E_DI_LAT1, "10", E_DI_LON1, "20", E_DI_RANGE, "1000", E_DI_BRG, "0");
        press(E_DI_CALC_POS);
        // 1000 ft is 304.8 m, which moves the latitude north by 0.002738 degrees.
        assertEquals("10.002738", text(E_DI_LAT2));
        assertEquals("1000.00", text(E_DI_RANGE));

        clickSetting(1, 2);     // UK
        assertEquals("yards", label2(E_DI_RANGE));
        // The same 304.8 m shown in yards is 1000 / 3 = 333.33.
        assertEquals("333.33", text(E_DI_RANGE));
        type(E_DI_RANGE, "1000");
        press(E_DI_CALC_POS);
        // 1000 yards is 914.4 m, three times the feet case above.
        assertEquals("10.008214", text(E_DI_LAT2));

        clickSetting(1, 0);     // Metric
        assertEquals("m", label2(E_DI_RANGE));
        assertEquals("914.40", text(E_DI_RANGE));
    }
}
