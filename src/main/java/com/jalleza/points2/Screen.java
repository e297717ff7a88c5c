/*
 * Base activity that keeps the shared AndroidUtils singleton told which activity is current and
 * how many are started, counting up in onStart and down in onStop. Back closes only this screen,
 * while Home runs exitApp, which does the app-wide cleanup and, when callExit is set, ends the
 * process. Subclasses also inherit a parent-intent override for the Up button and a helper that
 * adds coloured dividers to a layout.
 */
package com.jalleza.points2;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class for activities.
 */
public class Screen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.getInstance().setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is set again here because onCreate does not run when an already-created activity
        // comes back, so the singleton follows whichever screen started last.
        AndroidUtils.getInstance().setActivity(this);
        AndroidUtils.getInstance().incNumActivities();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AndroidUtils.getInstance().decNumActivities();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return true;

            case KeyEvent.KEYCODE_HOME:
                this.exitApp();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        Intent parent = null;

        // A parent class registered in AndroidUtils takes precedence over the parent declared for
        // Up navigation; when none is registered, the default lookup is used.
        if (AndroidUtils.getInstance().getParentActivityClass() != null)
            parent = new Intent(this, AndroidUtils.getInstance().getParentActivityClass());
        else
            parent = super.getSupportParentActivityIntent();

        return parent;
    }

    void exitApp()
    {
        AndroidUtils.getInstance().appCleanup();
        finish();
        // finish() alone closes only this activity; System.exit also stops the process, but only
        // for subclasses that set callExit.
        if (callExit)
            System.exit(0);
    }

    void setTitle(String title) {
        (this.getSupportActionBar()).setTitle(title);
    }

    void createHorizontalDivider(LinearLayout parentLayout, int color)
    {
        // With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so these are the pixel
        // sizes from getDimension, truncated to int.
        int tall = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.hor_div_height),
                getResources().getDisplayMetrics());
        int topBottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.hor_div_y_margin),
                getResources().getDisplayMetrics());
        ImageView divider = new ImageView(this);
        LinearLayout.LayoutParams lparms =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tall);
        // The divider spans the parent's full width, with equal space above and below.
        lparms.setMargins(0, topBottomMargin,
                0, topBottomMargin);

        divider.setLayoutParams(lparms);
        divider.setBackgroundColor(color);
        parentLayout.addView(divider);
    }

    protected boolean callExit = false; // whether exitApp also calls System.exit
}
