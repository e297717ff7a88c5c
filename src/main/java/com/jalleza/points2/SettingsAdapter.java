/*
 * Feeds a two-level settings list. Groups are added in order, each add-child call appends to the
 * most recently added group, and the indices it returns are used to link a switch to children it
 * enables or to radio siblings. Each row view is built once and cached in the group or child
 * object; later calls return that cached view and ignore convertView. Values pass through
 * dataDelegate. Text children show the delegate's string and open an editor activity on click.
 * Switch children save their boolean, and in a radio set they turn the others off and keep one on.
 * Dimension setters must run before views are first built, because cached views are never
 * restyled.
 */
package com.jalleza.points2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Expandable list adapter for the settings groups and their children.
 */
class SettingsAdapter extends BaseExpandableListAdapter {

    /**
     * Capacity is fixed here; with maxNumGroups of zero or less, groups stays null and capacity
     * stays zero, so every addGroup throws.
     */
    SettingsAdapter(Activity activity, int maxNumGroups) {

        this.activity = activity;

        if (maxNumGroups > 0) {
            groups = new SettingsGroup[maxNumGroups];
            this.maxNumGroups = maxNumGroups;
        }

    }


    void addGroup(String name, int maxNumChildren) {
        // For example, with a capacity of 2 the third call throws instead of growing the array.
        if (numGroups >= maxNumGroups)
            throw new IndexOutOfBoundsException("groups array not large enough.");

        groups[numGroups++] = new SettingsGroup(name, maxNumChildren);
    }

    /**
     * Add a text-oriented child (ie, string value)
     * @param name Name of item
     * @param valueId Key value to get/set through the data delegate
     * @param editable Whether the item is editable by the user
     * @param editorActivity Activity started to edit the value
     * @return Index of the new child in the last group, or 0 if there is no group
     */
    int addTextChild(String name, int valueId, boolean editable, Class<?> editorActivity) {

        // Children always go to the last group added, and the result is their position within it
        // (0 for the first). The same 0 comes back when no group exists, so callers cannot tell
        // the two cases apart.
        if (numGroups > 0) {
            groups[numGroups - 1].addChild(new SettingsTextChild(name, valueId, editable, editorActivity));
            return groups[numGroups - 1].numChildren -1;
        }
        return 0;
    }

    /**
     * Add a boolean-valued child item (displayed as a switch the user can change)
     * @param name Name of item
     * @param valueId Key value to get/set through the data delegate
     * @param maxEnableSiblings Number of children this switch can enable
     * @param maxRadioSiblings Number of switches in its radio set besides itself
     * @return Index of the new child in the last group, or 0 if there is no group
     */
    int addSwitchChild(String name, int valueId, int maxEnableSiblings, int maxRadioSiblings) {

        int index = 0;

        if (numGroups > 0) {
            boolean state = false;
            // The initial switch state is read from the delegate at add time, so dataDelegate must
            // be assigned before switches are added; otherwise they start off.
            if (this.dataDelegate != null)
                state = this.dataDelegate.getBooleanValue(valueId);
            groups[numGroups - 1].addChild(new SettingsSwitchChild(name, valueId, state, maxEnableSiblings, maxRadioSiblings));
            index = groups[numGroups - 1].numChildren -1;
        }
        return index;
    }

    void addSwitchEnableSibling(int switchIndex, int enableIndex) {

        // Both indices refer to the last group only, and the target must already be added; a
        // non-switch child at switchIndex or an out-of-range index is ignored without error.
        if (numGroups > 0) {
            if (groups[numGroups - 1].numChildren > switchIndex) {
                SettingsChild child = groups[numGroups - 1].children[switchIndex];
                if (child instanceof SettingsSwitchChild && groups[numGroups - 1].numChildren > enableIndex)
                    ((SettingsSwitchChild) child).addEnableSibling(groups[numGroups - 1].children[enableIndex]);
            }
        }
    }

    void addSwitchRadioSibling(int switchIndex, int radioIndex) {

        // The link is one-way: switchIndex learns of radioIndex but not the reverse, so a full
        // radio set needs every pair linked in both directions.
        if (numGroups > 0) {
            if (groups[numGroups - 1].numChildren > switchIndex) {
                SettingsChild child = groups[numGroups - 1].children[switchIndex];
                if (child instanceof SettingsSwitchChild && groups[numGroups - 1].numChildren > radioIndex)
                    ((SettingsSwitchChild) child).addRadioSibling(groups[numGroups - 1].children[radioIndex]);
            }
        }
    }

    void setGroupTextDims(float textSize, int xMargin, int yMargin) {
        // Sizes and margins are in pixels; text sizes are applied with COMPLEX_UNIT_PX when rows
        // are first built.
        groupTextSize = textSize;
        groupXMargin = xMargin;
        groupYMargin = yMargin;
    }

    void setChildTextDims(float textSize, int xMargin, int yMargin) {
        childTextSize = textSize;
        childXMargin = xMargin;
        childYMargin = yMargin;
    }

    void setCaretTextDims(float textSize, int xMargin) {
        caretTextSize = textSize;
        caretXMargin = xMargin;
    }

    void setSwitchDims(int switchLabelYMargin, int switchXMargin, int switchYMargin) {
        this.switchLabelYMargin = switchLabelYMargin;
        this.switchXMargin = switchXMargin;
        this.switchYMargin = switchYMargin;
    }

    @Override
    public int getGroupCount() {
        return numGroups;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition < numGroups) {
            return groups[groupPosition].numChildren;
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0, and hasStableIds is false, so the list cannot rely
        // on ids to track rows.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No group data object is exposed; group rows are drawn only from the adapter's own
        // SettingsGroup array.
        return null;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View view = null;

        if (groupPosition < numGroups) {
            SettingsGroup group = groups[groupPosition];
            // The header is built only on the first request and kept in group.nameView; later
            // requests return its parent layout. Positions past numGroups yield null.
            if (group.nameView == null) {
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));

                group.nameView = new TextView(activity);
                group.nameView.setTypeface(null, Typeface.BOLD);
                group.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupTextSize);
                group.nameView.setText(group.name);
                LinearLayout.LayoutParams lparms =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                lparms.setMargins(groupXMargin, groupYMargin, 0, groupYMargin);
                layout.addView(group.nameView, lparms);

                view = layout;
            } else {
                view = (View) group.nameView.getParent();
            }
        }
        return view;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only text children have a value here: the delegate's string for their valueId. Switches,
        // out-of-range positions, or a missing delegate give null.
        if (groupPosition < numGroups) {
            SettingsGroup group = groups[groupPosition];
            if (childPosition < group.numChildren) {
                SettingsChild child = group.children[childPosition];
                if (child instanceof SettingsTextChild) {
                    if (dataDelegate != null) {
                        return dataDelegate.getStringValue(child.valueId);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the ">" marker, right-aligned at the top of its own RelativeLayout with caretXMargin
     * space at its end.
     */
    private View getCaretView(boolean leftToRight) {

        RelativeLayout layout = new RelativeLayout(activity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setHorizontalGravity(Gravity.END);
        layout.setVerticalGravity(Gravity.TOP);

        TextView caretText = new TextView(activity);
        caretText.setTextSize(TypedValue.COMPLEX_UNIT_PX, caretTextSize);
        caretText.setText(">");
        RelativeLayout.LayoutParams rparms =
                new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        rparms.setMargins(0, 0, caretXMargin, 0);
        layout.addView(caretText, rparms);

        return layout;
    }

    /**
     * The row is an outer horizontal layout holding a weighted vertical layout (name above value)
     * and, when editable, the caret. The name view's grandparent is therefore the outer layout,
     * which the cached branch and handleClick both rely on.
     */
    private View getTextView(int groupPosition, int childPosition, SettingsTextChild child) {

        View view = null;

        if (child.nameView == null) {
            boolean leftToRight = AndroidUtils.getInstance().UIisLTR();

            LinearLayout outerLayout = new LinearLayout(activity);
            view = outerLayout;
            outerLayout.setOrientation(LinearLayout.HORIZONTAL);
            outerLayout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT));

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            // Weight 1.0 lets this layout fill the available space,
            // pushing the caret to the end of the line.

            outerLayout.addView(layout);

            child.nameView = new TextView(activity);
            // Called once nameView exists, so the bold or normal typeface matches the child's
            // enabled flag.
            child.setEnabled(child.enabled);
            child.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, childTextSize);
            child.nameView.setText(child.name);
            LinearLayout.LayoutParams lparms =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            lparms.setMargins(childXMargin, childYMargin, 0, childYMargin);
            layout.addView(child.nameView, lparms);

            TextView valueView = new TextView(activity);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, childTextSize);
            // The same layout params are reused, so the value line gets the same margins as the
            // name.
            layout.addView(valueView, lparms);
            child.valueView = valueView;
            Object val = getChild(groupPosition, childPosition);
            if (val != null)
                valueView.setText(val.toString());

            if (child.editable) {
                // The caret is added only for left-to-right layouts; editable rows are clickable
                // in either direction.
                if (leftToRight)
                    outerLayout.addView(getCaretView(leftToRight));
                // The click hands the outer layout to handleClick, which finds the child by
                // comparing against valueView's grandparent.
                outerLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        handleClick(v);
                    }
                });
            }

        } else {
            // On reuse, the value text is fetched again so edits made in the editor activity
            // appear when the list redraws.
            view = (View) child.nameView.getParent().getParent();
            Object val = getChild(groupPosition, childPosition);
            if (val != null)
                ((TextView) child.valueView).setText(val.toString());
        }

        return view;
    }

    private View getSwitchView(int groupPosition, int childPosition, SettingsSwitchChild child, boolean horizontalUI) {

        View view = null;

        // The row is the name followed by a RelativeLayout that pushes the Switch to the end. Rows
        // are side by side when horizontalUI is set and stacked otherwise; the switch's margin
        // moves from top to bottom to match.
        if (child.nameView == null) {

            LinearLayout outerLayout = new LinearLayout(activity);
            view = outerLayout;
            outerLayout.setOrientation(horizontalUI ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            outerLayout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            child.nameView = new TextView(activity);
            child.setEnabled(child.enabled);
            child.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, childTextSize);
            child.nameView.setText(child.name);
            LinearLayout.LayoutParams lparms =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            lparms.setMargins(childXMargin, switchLabelYMargin, 0, switchLabelYMargin);
            outerLayout.addView(child.nameView, lparms);

            RelativeLayout layout = new RelativeLayout(activity);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setHorizontalGravity(Gravity.END);
            outerLayout.addView(layout);

            Switch switchView = new Switch(activity);
            RelativeLayout.LayoutParams rparms =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (horizontalUI)
                rparms.setMargins(0, switchYMargin, switchXMargin, 0);
            else
                rparms.setMargins(0, 0, switchXMargin, switchYMargin);
            layout.addView(switchView, rparms);
            child.valueView = switchView;
            // The checked state is set before the listener is attached, so showing the stored
            // value does not trigger handleClick.
            switchView.setChecked(child.state);
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    handleClick(buttonView);
                }
            });

        } else {
            // Cached rows are returned as they are; their checked state stays current because
            // handleClick sets sibling switches directly.
            view = (View) child.valueView.getParent().getParent();
        }

        return view;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View view = null;

        if (groupPosition < numGroups) {
            SettingsGroup group = groups[groupPosition];
            if (childPosition < group.numChildren) {
                SettingsChild child = group.children[childPosition];
                if (child instanceof SettingsTextChild) {
                    view = getTextView(groupPosition, childPosition, (SettingsTextChild)child);
                } else if (child instanceof SettingsSwitchChild) {
                    // if the screen is wide there is room to put the switch next to
                    // the text instead of below it
                    int screenWidth = AndroidUtils.getInstance().getScreenWidthInPixels();
                    // For example, a width of 1080 puts the switch beside the label, 720 puts it
                    // below (the test is strictly greater), and 0 counts as wide.
                    boolean horizontalUI =
                            screenWidth == 0 ||         // 0 => width unknown
                            screenWidth > 720;
                    view = getSwitchView(groupPosition, childPosition, (SettingsSwitchChild)child, horizontalUI);
                }
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Only enabled text children are selectable; switch rows return false and handle their own
        // touches.
        boolean selectable = false;

        if (groupPosition < numGroups) {
            SettingsGroup group = groups[groupPosition];
            if (childPosition < group.numChildren) {
                SettingsChild child = group.children[childPosition];
                if (child instanceof SettingsTextChild) {
                    selectable = child.enabled;
                }
            }
        }

        return selectable;
    }

    /**
     * Must be set before switches are added and before any editing, or states start off and clicks
     * do nothing.
     */
    SettingsDataDelegate dataDelegate = null;

    /**
     * Static, so every adapter instance shares it; holds the index of the group whose child was
     * clicked last.
     */
    static int lastExpandedGroup = -1; // group of the last clicked child

    /**
     * Scans every child in order to find the one that owns the view, then stops at the first
     * match.
     */
    private void handleClick(View view) {
        boolean done = false;
        for (int i = 0; i < numGroups && !done; i++) {
            for (int j = 0; j < groups[i].numChildren && !done; j++) {
                if (groups[i].children[j] instanceof SettingsTextChild) {
                    SettingsTextChild c = (SettingsTextChild) groups[i].children[j];
                    // A text row matches through its value view's grandparent. The editor opens
                    // only if the child is editable and enabled and both the delegate and
                    // editorActivity are set. setValueId runs first so the delegate knows which
                    // value the editor is for.
                    if (c.valueView != null && view.equals(c.valueView.getParent().getParent())) {
                        lastExpandedGroup = i;
                        if (c.editable && c.enabled && dataDelegate != null && c.editorActivity != null) {
                            dataDelegate.setValueId(c.valueId);
                            activity.startActivity(new Intent(activity, c.editorActivity));
                        }
                        done = true;
                    }
                } else if (groups[i].children[j] instanceof SettingsSwitchChild) {
                    SettingsSwitchChild c = (SettingsSwitchChild) groups[i].children[j];
                    if (view.equals(c.valueView)) {
                        Switch switchView = (Switch) view;
                        c.state = switchView.isChecked();

                        boolean offReverted = false;
                        lastExpandedGroup = i;

                        // Radio rules apply only to switches that have radio siblings and a
                        // delegate to save to; other switches go straight to the enable-and-save
                        // step below.
                        if (c.numRadioSiblings > 0 && dataDelegate != null) {

                            if (c.state) {
                                // While this flag is set, the siblings' own change callbacks,
                                // fired by setChecked below, take the off branch without forcing
                                // themselves back on. For example, turning US on while Metric is
                                // on unchecks Metric; Metric's callback sees the flag and skips
                                // its own save, and this loop saves false for it.
                                radioButtonHandling = true;

                                for (int k = 0; k < c.numRadioSiblings; k++) {
                                    SettingsSwitchChild c2 = (SettingsSwitchChild) c.radioSiblings[k];
                                    Switch swtchView = (Switch) c2.valueView;
                                    c2.state = false;
                                    if (swtchView != null)
                                        swtchView.setChecked(c2.state);
                                    // The delegate is updated even for siblings that were already
                                    // off and whose switch therefore fired no callback.
                                    dataDelegate.setBooleanValue(c2.valueId, c2.state);
                                    if (c2.numEnableSiblings > 0) {
                                        for (int k2 = 0; k2 < c2.numEnableSiblings; k2++)
                                            c2.enableSiblings[k2].setEnabled(c2.state);
                                    }
                                }

                                radioButtonHandling = false;

                            } else {
                                // The user switched off the active member of a radio set. Posting
                                // setChecked(true) lets the current callback finish first; the
                                // re-check then fires the on branch, which leaves the siblings off
                                // and saves true.
                                if (!radioButtonHandling) {
                                    // Kept in a field so the posted Runnable can reach this
                                    // switch.
                                    curSwitch = switchView;
                                    // ensures it will stay checked, since
                                    //  at least one from this set must be:
                                    curSwitch.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            curSwitch.setChecked(true);
                                        }
                                    });
                                }

                                // The off state is neither saved nor passed on to enable siblings,
                                // since it is about to be reversed or belongs to a sibling already
                                // handled above.
                                offReverted = true;
                            }

                            notifyDataSetChanged();

                        } // else just fall through.

                        // For a normal toggle, dependent children follow the switch's state and
                        // the new value is saved.
                        if (!offReverted) {
                            if (c.numEnableSiblings > 0) {
                                for (int k = 0; k < c.numEnableSiblings; k++)
                                    c.enableSiblings[k].setEnabled(c.state);
                            }
                            if (dataDelegate != null)
                                dataDelegate.setBooleanValue(c.valueId, c.state);
                        }
                        done = true;
                    }
                }
            }
        }
    }

    /**
     * Fixed-size array filled from index 0; only the first numGroups entries are valid.
     */
    private SettingsGroup groups[] = null;
    private int numGroups = 0;
    private int maxNumGroups = 0;
    private float groupTextSize = 0;
    private int groupXMargin = 0;
    private int groupYMargin = 0;
    private float childTextSize = 0;
    private int childXMargin = 0;
    private int childYMargin = 0;
    private float caretTextSize = 0;
    private int caretXMargin = 0;
    private int switchLabelYMargin = 0;
    private int switchXMargin = 0;
    private int switchYMargin = 0;
    private Switch curSwitch = null;
    /**
     * True only while the on branch is unchecking siblings, so their callbacks can tell they were
     * not flipped by the user.
     */
    private boolean radioButtonHandling = false;
    private Activity activity = null;
}
