/*
 * Resolves the activity that the launcher would start, starts it under Robolectric at a fixed
 * 360×720 dp size, and renders its window to a PNG file.
 */
package com.jalleza.points2;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app: resolves the launcher activity from the manifest, starts
 * it under Robolectric and writes a PNG of its window. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The launcher activity is looked up from the manifest and not named in the code, so this
        // follows whichever activity the manifest declares.
        ActivityInfo info = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setClassName(info.packageName, info.name);
        Class<? extends android.app.Activity> screen =
                Class.forName(info.name).asSubclass(android.app.Activity.class);
        // setup() resumes the activity and lays out its window, so the decor view has a non-zero
        // width and height for the bitmap.
        View window = Robolectric.buildActivity(screen, launch).setup().get().getWindow().getDecorView();

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The absolute form is what gets printed.
        File png = new File("target", "points2.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false if the PNG could not be written, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Points2 window: " + png);
    }
}
