/*
 * Drives MainScreen as a user would: it types into rows, presses the calculation rows and checks
 * the text that results. The tests also cover persistence across a fresh start, the settings menu,
 * exit, and the GPS lifecycle through simulated fixes, toasts and the shadow location manager's
 * listener list. Each test starts from cleared singletons, set up by the base class.
 */
package com.jalleza.points2;

import static com.jalleza.points2.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.ILocationManager;
import android.location.LocationListener;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    @Test
    public void launchFromManifestShowsActionBarAndElevenRows() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainScreen.class.getName(), launch.getComponent().getClassName());

        MainScreen screen = startMain();
        assertEquals("Points2", screen.getSupportActionBar().getTitle());
        assertTrue(screen.getSupportActionBar().isShowing());
        // The row's grandparent is the DataView itself, and its child count is the number of rows
        // shown.
        assertEquals(11, ((DataView) row(E_DI_LAT1).getParent().getParent()).getChildCount());
        assertEquals("Current Position", text(E_DI_CUR_POS));
        assertEquals("0", text(E_DI_LAT1));
        assertEquals("0", text(E_DI_LON2));
        // A new range shows two decimals and the metric unit label.
        assertEquals("0.00", text(E_DI_RANGE));
        assertEquals("m", label2(E_DI_RANGE));
    }

    @Test
    public void calcPositionProjectsPoint2() {
        startMain();
        type(E_DI_LAT1, "10", E_DI_LON1, "20", E_DI_RANGE, "100000", E_DI_BRG, "45");
        press(E_DI_CALC_POS);
        // 100000 m on bearing 45 from (10, 20) lands at (10.634569, 20.646293). Latitudes and
        // longitudes show six decimals, with trailing zeros trimmed.
        assertEquals("10.634569", text(E_DI_LAT2));
        assertEquals("20.646293", text(E_DI_LON2));
        // The reverse bearing is the forward bearing plus 180: 45 + 180 = 225.
        assertEquals("225.00", text(E_DI_RBRG));
    }

    @Test
    public void calcRangeBearingBetweenTypedPoints() {
        startMain();
        type(E_DI_LAT1, "0", E_DI_LON1, "0", E_DI_LAT2, "0", E_DI_LON2, "1");
        press(E_DI_CALC_RB);
        // One degree of longitude along the equator is about 111319.49 m. Going east gives bearing
        // 90 and reverse bearing 270.
        assertEquals(111319.49, number(E_DI_RANGE), 0.1);
        assertEquals("90.00", text(E_DI_BRG));
        assertEquals("270.00", text(E_DI_RBRG));
    }

    @Test
    public void calcReversePositionFromPoint2() {
        startMain();
        type(E_DI_LAT2, "10", E_DI_LON2, "20", E_DI_RANGE, "100000", E_DI_RBRG, "270");
        press(E_DI_CALC_REV_POS);
        // Point 1 lies 100000 m from point 2 on bearing 270. Walked back, that gives a forward
        // bearing of 90 from point 1.
        assertEquals("9.998758", text(E_DI_LAT1));
        assertEquals("19.08783", text(E_DI_LON1));
        assertEquals("90.00", text(E_DI_BRG));
        assertEquals("270.00", text(E_DI_RBRG));
    }

    @Test
    public void currentPositionTakesTheGpsFix() {
        startMain();
        simulateFix(51.5, -0.12, 5f);
        // The first accepted fix raises this toast.
        assertEquals("GPS available", ShadowToast.getTextOfLatestToast());
        type(E_DI_RANGE, "1000", E_DI_BRG, "0");
        press(E_DI_CUR_POS);
        assertEquals("51.5", text(E_DI_LAT1));
        assertEquals("-0.12", text(E_DI_LON1));
        // Moving 1000 m on bearing 0 from 51.5 raises the latitude by 0.008983 degrees and leaves
        // the longitude unchanged.
        assertEquals("51.508983", text(E_DI_LAT2));
        assertEquals("-0.12", text(E_DI_LON2));
    }

    @Test
    public void valuesAndSettingsSurviveANewProcess() throws Exception {
        startMain();
        type(E_DI_LAT1, "10", E_DI_LON1, "20", E_DI_RANGE, "100000", E_DI_BRG, "45");
        press(E_DI_CALC_POS);
        // This switches range units to US, so the range is saved in metres but shown in feet.
        clickSetting(1, 1);     // Units: US
        main.pause().stop().destroy();

        // Clearing the singletons again means the next start can only get these values from what
        // was saved to storage.
        newProcess();
        startMain();
        assertEquals("10", text(E_DI_LAT1));
        assertEquals("20", text(E_DI_LON1));
        assertEquals("10.634569", text(E_DI_LAT2));
        assertEquals("20.646293", text(E_DI_LON2));
        assertEquals("45.00", text(E_DI_BRG));
        // The stored 100000 m is shown converted, 100000 / metresPerFoot ≈ 328083.99 ft.
        assertEquals(100000 / Units.metresPerFoot, number(E_DI_RANGE), 0.01);
        assertEquals("ft", label2(E_DI_RANGE));
    }

    @Test
    public void menuOpensSettingsWhoseUpGoesBack() {
        MainScreen screen = startMain();
        shadowOf(screen).clickMenuItem(R.id.settings);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsScreen.class.getName(), next.getComponent().getClassName());

        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class, next).setup().get();
        // Robolectric's host takes no Up navigation further than the activity's parent intent.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertEquals(MainScreen.class.getName(), settings.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void exitSavesTheModelAndRemovesTheGpsListener() {
        MainScreen screen = startMain();
        type(E_DI_RANGE, "1234");
        press(E_DI_CALC_POS);
        shadowOf(screen).clickMenuItem(R.id.exit);
        assertTrue(screen.isFinishing());
        assertTrue(locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // A new store with the same name and size reads back what exit saved. The range is stored
        // as a double's string, so 1234 typed becomes "1234.0".
        assertEquals("1234.0", new KeyValueMgr("Points2", 5).getMostRecentValueForKey("RANG"));
    }

    @Test
    public void gpsIsSuspendedWhenTheLastScreenStopsAndResumedOnStart() {
        startMain();
        assertEquals("Resuming GPS", ShadowToast.getTextOfLatestToast());
        main.pause().stop();
        assertEquals("Suspending GPS", ShadowToast.getTextOfLatestToast());
        // With the only screen stopped, no GPS listener stays registered.
        assertTrue(locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        ShadowToast.reset();
        main.restart().start().resume();
        assertEquals("Resuming GPS", ShadowToast.getTextOfLatestToast());
        // Starting again registers exactly one listener, so resuming does not stack up duplicates.
        assertEquals(1, locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void gpsRefusedAtFirstStartIsRegisteredWhenTheAppComesBack() {
        Application app = RuntimeEnvironment.getApplication();
        Object gps = app.getSystemService(Context.LOCATION_SERVICE);
        // This replacement refuses every update request, as if location permission were missing,
        // so the first start gets a SecurityException.
        shadowOf(app).setSystemService(Context.LOCATION_SERVICE, new LocationManager(app, new ILocationManager.Default()) {
            @Override
            public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
                throw new SecurityException("location permission not granted");
            }
        });
        startMain();
        assertEquals("GPS not enabled", ShadowToast.getTextOfLatestToast());
        // The real service is put back before the lifecycle is cycled, so the request made on
        // start succeeds this time.
        shadowOf(app).setSystemService(Context.LOCATION_SERVICE, gps);
        main.pause().stop().restart().start().resume();
        simulateFix(51.5, -0.12, 5f);
        press(E_DI_CUR_POS);
        // The fix only reaches the row if the listener was registered after the earlier refusal.
        assertEquals("51.5", text(E_DI_LAT1));
    }
}
