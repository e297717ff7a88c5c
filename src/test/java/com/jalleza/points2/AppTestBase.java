/*
 * Gives the screen tests a shared way to start MainScreen under Robolectric, find its rows and
 * read or type their text, click them, feed GPS fixes and go to SettingsScreen and back. Each
 * helper works on the `main` controller that startMain stores, so startMain must run before any of
 * them. After a click, a fix or a list expansion, the helpers run the main looper until it is
 * idle, so posted work has finished before a test asserts. newProcess runs before every test and
 * clears the static state that would otherwise carry over from the one before.
 */
package com.jalleza.points2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;

/**
 * Starts the app's screens under Robolectric and works their views as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    ActivityController<MainScreen> main;

    /** Drops the process-wide singletons, as a new process would have them. */
    @Before
    public void newProcess() throws Exception {
        AndroidUtils.singleInstance = null;
        PositionSensor.instance = null;
        // DataModelMgr's instance field is set through reflection and not by direct assignment
        // like the two lines above, so it is cleared the same way.
        Field model = DataModelMgr.class.getDeclaredField("instance");
        model.setAccessible(true);
        model.set(null, null);
        SettingsAdapter.lastExpandedGroup = -1;
    }

    MainScreen startMain() {
        // setup() takes the activity through create, start and resume, so views are laid out and
        // GPS updates are requested before the test goes on.
        main = Robolectric.buildActivity(MainScreen.class).setup();
        return main.get();
    }

    TextView row(int id) {
        // This walks a fixed view tree: the content view's first child is a ScrollView, and the
        // first child of that view's first child is the DataView. If the layout changes, these
        // casts throw ClassCastException.
        ScrollView scrollView = (ScrollView) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0);
        DataView dataView = (DataView) ((ViewGroup) scrollView.getChildAt(0)).getChildAt(0);
        return (TextView) dataView.getRowView(id);
    }

    String text(int id) {
        return row(id).getText().toString();
    }

    double number(int id) {
        return Double.parseDouble(text(id));
    }

    /** The unit label shown after the row's field. */
    String label2(int id) {
        TextView value = row(id);
        ViewGroup rowLayout = (ViewGroup) value.getParent();
        // The label is the sibling right after the value view in the row's layout, so it depends
        // on that order inside the row.
        return ((TextView) rowLayout.getChildAt(rowLayout.indexOfChild(value) + 1)).getText().toString();
    }

    /** Types into rows: a row id, then its text, for each row. */
    void type(Object... idsAndTexts) {
        // Arguments come in id/text pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last id. Setting the text only changes the field, and nothing is calculated until
        // a press.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            row((Integer) idsAndTexts[i]).setText((String) idsAndTexts[i + 1]);
        }
    }

    void press(int id) {
        row(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) main.get().getSystemService(Activity.LOCATION_SERVICE));
    }

    void simulateFix(double latitude, double longitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        // The fix is stamped with the current time, so it is recent when it is delivered.
        fix.setTime(System.currentTimeMillis());
        locationManager().simulateLocation(fix);
        idle();
    }

    /** Opens SettingsScreen through MainScreen's menu, with main stopped behind it. */
    ActivityController<SettingsScreen> openSettings() {
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<SettingsScreen> settings = Robolectric.buildActivity(SettingsScreen.class, next).setup();
        // Main is paused and stopped only after SettingsScreen has been set up, so one screen is
        // started at every moment.
        main.pause().stop();
        return settings;
    }

    /** Leaves SettingsScreen the way its Up button does, and brings MainScreen back. */
    void closeSettings(ActivityController<SettingsScreen> settings) {
        settings.pause();
        // Main is started again before settings stops, so here too one screen is started at every
        // moment.
        main.restart().start().resume();
        settings.stop().destroy();
    }

    /** Clicks a switch in SettingsScreen, opened from MainScreen's menu, and comes back. */
    void clickSetting(int group, int child) {
        ActivityController<SettingsScreen> settings = openSettings();
        settingSwitch(settings, group, child).performClick();
        closeSettings(settings);
    }

    /** The Switch of a child in SettingsScreen's list, with its group expanded. */
    Switch settingSwitch(ActivityController<SettingsScreen> settings, int group, int child) {
        SettingsView list = (SettingsView) ((ViewGroup) settings.get().findViewById(android.R.id.content)).getChildAt(0);
        // The group is expanded and the looper is run so the list creates views for its children.
        // Without that, the child view looked up below does not exist.
        list.expandGroup(group);
        idle();
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt counts only the views now on screen, so the flat position is shifted by the
        // first visible position. A child that is scrolled out of view gives null.
        return findSwitch(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    private static Switch findSwitch(View view) {
        // The search is depth-first and returns the first Switch it finds, or null if the subtree
        // has none.
        if (view instanceof Switch) return (Switch) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Switch found = findSwitch(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
