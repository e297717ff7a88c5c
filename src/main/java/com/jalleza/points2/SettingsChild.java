package com.jalleza.points2;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Child item - either a text (value) or data from which a boolean value (a "switch")
 * could be derived or get a boolean value out.
 */
class SettingsChild {

    SettingsChild(String name, int valueId) {
        this.name = name;
        this.valueId = valueId;
    }

    /**
     * Enabled items are shown in bold and disabled ones in normal weight. Before a view exists,
     * only the flag is kept.
     */
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (this.nameView !=null)
            this.nameView.setTypeface(null, (enabled? Typeface.BOLD : Typeface.NORMAL));
    }

    String name = null;
    TextView nameView = null;
    View valueView = null; // Could be TextView or Switch etc...
    int valueId = 0;
    boolean enabled = true;
}
