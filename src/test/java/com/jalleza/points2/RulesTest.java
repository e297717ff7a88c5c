/*
 * Checks the rules under the screens one class at a time. It covers bearing wrap-around and the
 * cut-off for near points, lenient parsing and signed formatting of positions and numbers, and
 * offsets by x/y against range and bearing. It also checks unit priority, the history order of
 * KeyValueMgr, the filtering of GPS fixes by PositionSensor, and the bounds of DataTypeCache.
 * Tests that touch the data model, storage or GPS call startMain first, so the app's singletons
 * exist.
 */
package com.jalleza.points2;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Date;

/**
 * The rules that the app's jobs rest on.
 */
public class RulesTest extends AppTestBase {

    @Test
    public void rangeBearingTreatsNearPointsAsOneAndWrapsBearings() {
        RangeBearing rb = new RangeBearing(5, 5);
        // Points 0.000005 degrees apart in each axis count as the same point, so both range and
        // bearing come out zero.
        rb.calcRangeAndBearing(10, 20, 10.000005, 20.000005);
        assertEquals(0.0, rb.range, 0);
        assertEquals(0.0, rb.bearing, 0);

        rb.calcRangeAndBearing(0, 1, 0, 0);     // due west: -90 from Location.distanceBetween
        assertEquals(270.0, rb.bearing, 1e-3);
        assertEquals(90.0, rb.getReverseBearing(), 1e-3);
        rb.bearing = 90;
        // The reverse of 90 is 270 in both directions of the wrap.
        assertEquals(270.0, rb.getReverseBearing(), 0);

        assertEquals(330.0, RangeBearing.normalizeBearing(-30), 0);
        // Bearings are wrapped into 0 to 360: -30 + 360 = 330 and 725 - 720 = 5.
        assertEquals(5.0, RangeBearing.normalizeBearing(725), 0);
    }

    @Test
    public void positionTextIsParsedLenientlyAndFormattedWithSign() {
        GeogPosition position = new GeogPosition(5, 5, 0);
        position.setDMS("10:30:0,5", true);
        // A comma is read as the decimal separator, so "0,5" seconds adds 0.5 / 3600 to 10 degrees
        // 30 minutes.
        assertEquals(10.5 + 0.5 / 3600, position.latitude, 1e-9);
        position.setDMS("north", true);
        // Text that is not a number gives 0 and does not throw.
        assertEquals(0.0, position.latitude, 0);

        position.longitude = -12.34567891;
        // Formatting rounds to six decimals and keeps the minus sign.
        assertEquals("-12.345679", position.toDeg(false));

        assertEquals(1.5, Maths.s2d("1,5", false), 0);
        assertEquals(0.0, Maths.s2d("", false), 0);
        // In lenient mode empty text reads as 0, but in strict mode it throws.
        assertThrows(NumberFormatException.class, () -> Maths.s2d("", true));
        assertArrayEquals(new byte[]{0x2d, 1, 2}, Maths.int2bytes(-12));
        // Decoding the three bytes that int2bytes produces gives back -12.
        assertEquals(-12, Maths.bytes2int(Maths.int2bytes(-12), 0, 3));
    }

    @Test
    public void xyOffsetKeepsItsQuadrant() {
        GeogPosition start = new GeogPosition(10, 20, 0);
        GeogPosition byXY = new GeogPosition();
        GeogPosition byBearing = new GeogPosition();
        // The offset of 1000 and -1000 is marked south-east. It must land where √2·1000 m on
        // bearing 135 lands. The 5 passed in comes out as the altitude.
        start.calcXYZOffsetPosition(0, 1000, -1000, 5, byXY);     // south-east
        start.calcRangeAndBearingOffsetPosition(Math.sqrt(2) * 1000, 135, byBearing);
        assertEquals(byBearing.latitude, byXY.latitude, 1e-9);
        assertEquals(byBearing.longitude, byXY.longitude, 1e-9);
        assertEquals(5.0, byXY.altitude, 0);
    }

    @Test
    public void usUnitsWinOverUkAndMetricIsTheDefault() {
        startMain();
        DataModelMgr model = DataModelMgr.getInstance();
        model.setBooleanValue(DataModelMgr.E_DT_US_UNITS, true);
        model.setBooleanValue(DataModelMgr.E_DT_UK_UNITS, true);
        // When both flags are set, US units take priority over UK.
        assertEquals(Units.DistanceUnit.USA, model.getRangeUnit());
        model.setBooleanValue(DataModelMgr.E_DT_US_UNITS, false);
        assertEquals(Units.DistanceUnit.UK, model.getRangeUnit());
        model.setBooleanValue(DataModelMgr.E_DT_UK_UNITS, false);
        assertEquals(Units.DistanceUnit.METRIC, model.getRangeUnit());
    }

    @Test
    public void keyValueReadsTheMostRecentAndRefreshesExistingValues() {
        startMain();
        KeyValueMgr kvm = new KeyValueMgr("rules", 5);
        kvm.setValueForKey("KEY", "a", 0, false);
        kvm.setValueForKey("KEY", "b", 1, false);
        assertEquals("b", kvm.getMostRecentValueForKey("KEY"));
        // Passing valueExists as true makes the write refresh the existing "a" and not add a copy,
        // so two values stay and "a" becomes the most recent.
        kvm.setValueForKey("KEY", "a", 2, kvm.valueExists("KEY", "a"));
        assertEquals("a", kvm.getMostRecentValueForKey("KEY"));
        assertEquals(2, kvm.getNumberOfValues("KEY"));
        kvm.setValueForKey("KEY", "c", 3, false);
        assertEquals(3, kvm.getNumberOfValues("KEY"));
        // Index 0 holds the newest value.
        assertEquals("c", kvm.getValueForKeyAtIndex("KEY", 0));
        assertEquals(0, kvm.getNumberOfValues("NONE"));
    }

    @Test
    public void sensorDropsInaccurateAndRepeatedFixes() {
        startMain();
        int[] fixes = {0};
        boolean[] available = {false};
        // A stub delegate counts the fixes that are passed on and records the last GPS
        // availability it reports.
        PositionSensor.getInstance(false).delegate = new PositionInputDelegate() {
            public void onPositionChangedNotification(Date time, double latitude, double longitude, double altitude,
                                                      double accuracy, double speed, double heading, int numSatellites) {
                fixes[0]++;
            }
            public void onHPRChangedNotification(double heading, double pitch, double roll) {
            }
            public void onPositionAvailableNotification(boolean gpsAvailable, boolean hprAvailable) {
                available[0] = gpsAvailable;
            }
        };
        simulateFix(1, 2, 5f);
        assertEquals(1, fixes[0]);
        assertTrue(available[0]);
        // An identical second fix is not passed on.
        simulateFix(1, 2, 5f);
        assertEquals(1, fixes[0]);
        simulateFix(3, 4, 50f);
        assertEquals(1, fixes[0]);
        // A fix with 50 m accuracy is dropped and also marks GPS as unavailable.
        assertFalse(available[0]);
    }

    @Test
    public void dataTypeCacheIsFixedAndAnswersDefaultsOutOfRange() {
        // The cache is built for one entry, and adding a second one throws.
        DataTypeCache cache = new DataTypeCache(1);
        cache.addDataType(1, "A", null, false);
        assertThrows(IndexOutOfBoundsException.class, () -> cache.addDataType(2, "B", null, false));
        // An index outside the cache's range gets a default answer: null labels, the LABEL view
        // type and no divider.
        assertNull(cache.getDataTypeLabelByIndex(1));
        assertNull(cache.getDataTypeLabel2ByIndex(-1));
        assertEquals(DataType.eViewType.LABEL, cache.getViewTypeByIndex(1));
        assertFalse(cache.getDividerByIndex(1));
    }
}
