/*
 * Describes one display row: its data id, two labels, the text used for a null value, its widget
 * kind, a divider flag and the View attached to it later.
 */
package com.jalleza.points2;

import android.view.View;

class DataType {

    enum eViewType {
        LABEL,
        EDIT_TEXT,
        BUTTON,
    }

    String label = null;
    String label2 = null;
    int dataId = 0;
    String nullValue = null;
    eViewType viewType = eViewType.LABEL;
    boolean divider = false;
    View view = null;

    DataType(int id, String label, String label2, String nullValue, eViewType viewType, boolean divider) {
        this.label = label;
        // Only label and edit-text rows get a trailing colon, e.g. "Range" becomes "Range:" while
        // "Range:" stays unchanged; button labels are kept as given.
        if ((viewType == eViewType.LABEL) || (viewType == eViewType.EDIT_TEXT)) {
            if ((this.label != null) && !this.label.endsWith(":")) {
                this.label += ":";      // UI clean up
            }
        }
        this.label2 = label2;
        this.dataId = id;
        this.nullValue = nullValue;
        this.viewType = viewType;
        this.divider = divider;
    }

}
