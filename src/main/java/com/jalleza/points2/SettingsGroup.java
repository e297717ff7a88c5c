/*
 * Fixed-size holder for one settings group: its title, the header TextView the adapter caches, and
 * children added in order.
 */
package com.jalleza.points2;

import android.widget.TextView;

class SettingsGroup {

    SettingsGroup(String name, int maxNumChildren) {
        this.name = name;
        // With zero or less, children stays null and capacity zero, so the first addChild throws.
        if (maxNumChildren > 0) {
            children = new SettingsChild[maxNumChildren];
            this.maxNumChildren = maxNumChildren;
        }
    }

    void addChild(SettingsChild child) {
        if (this.numChildren >= this.maxNumChildren)
            throw new IndexOutOfBoundsException("children array not large enough.");

        this.children[this.numChildren++] = child;
    }

    String name = null;
    TextView nameView = null;
    SettingsChild[] children = null;
    int numChildren = 0;

    private int maxNumChildren = 0;
}
