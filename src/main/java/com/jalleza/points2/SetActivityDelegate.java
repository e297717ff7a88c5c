/*
 * Lets an implementer be handed the Activity it should work with.
 */
package com.jalleza.points2;

import android.app.Activity;

interface SetActivityDelegate {
    void setActivity(Activity activity);
}
