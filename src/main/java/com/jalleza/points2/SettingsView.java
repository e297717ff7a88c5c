package com.jalleza.points2;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

public class SettingsView extends ExpandableListView  {

	SettingsAdapter listAdapter = null;
	
	SettingsView(Activity activity, int maxNumGroups) {
		super(activity);
		
		// remove scroll bar
		setVerticalScrollBarEnabled(false);
		setScrollbarFadingEnabled(false);
		setChildDivider(getResources().getDrawable(R.color.transparent));
		
		listAdapter = new SettingsAdapter (activity, maxNumGroups);
		setAdapter (listAdapter);

		setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The group's expanded state here is the state before this click is handled, since
				// returning false lets the default toggle happen afterwards.
				if (!isGroupExpanded(groupPosition)) {
					// if we're expanding, store the group position
					listAdapter.lastExpandedGroup = groupPosition;
				} else {
					// if we're contracting, and there's no other group expanded, set the global variable
					// (the clicked group is still expanded at this point, so it is not counted)
					int numGroups = listAdapter.getGroupCount();
					int numExpanded = 0;
					for (int i=0; i<numGroups; i++) {
						if (i != groupPosition && isGroupExpanded(i)) numExpanded++;
					}
					// -1 means no group to restore; onStart then leaves every group collapsed.
					if (numExpanded == 0) listAdapter.lastExpandedGroup = -1;
				}
				return false;
			}
		});
	}
	
	/**
	 * Reopens the last expanded group, if any, and redraws the adapter's data.
	 */
	protected void onStart() {
		if (listAdapter == null) return;
		if (listAdapter.lastExpandedGroup >= 0) expandGroup(listAdapter.lastExpandedGroup);
		listAdapter.notifyDataSetChanged();
	}
}
