/*
 * Launches whatever activity the package's launch intent names, under Robolectric, and lets it run
 * for a set time before capturing its window. It is a smoke run with no asserts: it fails only if
 * setup, the looper or the capture throws.
 */
package com.mitabex.skyridercurise;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app on its host, Robolectric: grants the manifest's permissions, reports external
 * storage mounted with 2 GiB free, launches the launcher activity, runs its main looper for
 * -Drun.seconds (10 by default) and writes the screen to target/screen.png.
 * Run: mvn test -Dtest=RunApp -Drun.seconds=30
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class RunApp {
    @Test
    public void run() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        // Every permission the manifest requests is granted up front, so the app's permission
        // checks pass instead of stopping the run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are block count, free blocks and available blocks. With the shadow's
        // default 4096-byte blocks, 2^19 free blocks give 2 GiB, and 2^20 blocks give a 4 GiB
        // volume.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);

        Intent launch = packageManager.getLaunchIntentForPackage(packageName);
        // The launcher class is loaded by name from the intent, so the run follows the manifest.
        // asSubclass throws at once if that class is not an Activity, and setup() then takes it
        // through create, start, resume and visible.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        android.app.Activity activity = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch).setup().get();

        long seconds = Long.getLong("run.seconds", 10);
        // Each tick advances the main looper's clock by 50 ms and also sleeps 50 ms of real time,
        // so other threads keep pace with it. At 20 ticks a second, the default of 10 seconds
        // gives 200 ticks.
        for (long tick = 0; tick < seconds * 20; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the w800dp-h450dp-land
        // qualifiers; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist,
        // as it does under a Maven run.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
