/*
 * Settings activity that builds a SettingsView, connects its adapter to DataModelMgr, sets its
 * dimensions from resources, and fills it with a format group holding one switch and a units group
 * of three switches that act as a radio set. Values are saved to DataModelMgr whenever the screen
 * stops.
 */
package com.jalleza.points2;

import android.os.Bundle;

/**
 * Settings screen: coordinate format and units.
 */
public class SettingsScreen extends Screen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        createScreen();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Runs after Screen.onStart has registered this activity with AndroidUtils.
        this.settingsView.onStart();
    }

    @Override
    protected void onStop() {

        // Save settings whenever this screen stops
        DataModelMgr.getInstance().saveValues();

        super.onStop();
    }

    private void createScreen() {

        // The 2 matches the two addGroup calls below; a third group would throw.
        settingsView = new SettingsView(this, 2);

        // Assigned before the switches are added, since addSwitchChild reads each initial state
        // from the delegate.
        settingsView.listAdapter.dataDelegate = DataModelMgr.getInstance();

        // Text sizes come from getDimension as float pixels, while margins use
        // getDimensionPixelSize as whole pixels.
        settingsView.listAdapter.setGroupTextDims(
                getResources().getDimension(R.dimen.ss_list_group_text_size),
                getResources().getDimensionPixelSize(R.dimen.ss_list_group_x_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_group_y_margin));

        settingsView.listAdapter.setChildTextDims(
                getResources().getDimension(R.dimen.ss_list_child_text_size),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_x_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_y_margin));

        settingsView.listAdapter.setCaretTextDims(
                getResources().getDimension(R.dimen.ss_list_caret_text_size),
                getResources().getDimensionPixelSize(R.dimen.ss_list_caret_x_margin));

        settingsView.listAdapter.setSwitchDims(
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_swl_y_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_x_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_y_margin));

        // Capacity 1 fits the single switch added next.
        settingsView.listAdapter.addGroup(getResources().getString(R.string.format), 1);
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.dms),
                DataModelMgr.E_DT_DMS, 0, 0);

        settingsView.listAdapter.addGroup(getResources().getString(R.string.units), 3);
        // Each unit switch allows 2 radio siblings, one for each of the other two units, and no
        // enable siblings.
        int metricIndex = settingsView.listAdapter.addSwitchChild(
                getResources().getString(R.string.metric_units),
                DataModelMgr.E_DT_METRIC_UNITS, 0, 2
        );
        int usIndex = settingsView.listAdapter.addSwitchChild(
                getResources().getString(R.string.us_units),
                DataModelMgr.E_DT_US_UNITS, 0, 2
        );
        int ukIndex = settingsView.listAdapter.addSwitchChild(
                getResources().getString(R.string.uk_units),
                DataModelMgr.E_DT_UK_UNITS, 0, 2
        );
        // Links are one-way, so six calls connect every pair in both directions; turning any unit
        // on turns the other two off.
        settingsView.listAdapter.addSwitchRadioSibling(metricIndex, usIndex);
        settingsView.listAdapter.addSwitchRadioSibling(metricIndex, ukIndex);
        settingsView.listAdapter.addSwitchRadioSibling(usIndex, metricIndex);
        settingsView.listAdapter.addSwitchRadioSibling(usIndex, ukIndex);
        settingsView.listAdapter.addSwitchRadioSibling(ukIndex, metricIndex);
        settingsView.listAdapter.addSwitchRadioSibling(ukIndex, usIndex);

        // Shown only after all groups and children exist, so the first drawing already has the
        // full list.
        setContentView(settingsView);
    }

    private SettingsView settingsView = null;
}
