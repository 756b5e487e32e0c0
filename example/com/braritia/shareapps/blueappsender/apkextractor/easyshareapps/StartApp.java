/*
 * Drives the app on a Robolectric device and prints what its main screen shows. install writes a
 * zero-filled file of the given size as each app's base.apk and registers a PackageInfo pointing
 * at it with the shadow package manager, so the app finds three listed packages with real file
 * sizes. start then resolves the launcher intent of this app's own package, builds that activity
 * through setup, and polls until the progress view is GONE. It then prints the title, the
 * selection count, each laid-out row and the version line. The h1000dp qualifier gives a tall
 * screen so that every row is laid out as a child.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start: does the phone's part under Robolectric. It installs three apps, each with a small
 * file as its APK under data/app, starts the activity of the manifest's launcher entry, waits for
 * the list and prints the main screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Each APK lives in its own "<package>-1" folder under a fresh temporary directory, so a
        // run never sees files left by an earlier run.
        File dataApp = new File(Files.createTempDirectory("phone").toFile(), "data/app");
        install(dataApp, "com.example.notes", "Notes", "1.4.2", 3000);
        install(dataApp, "com.example.camera", "Camera Plus", "2.0", 2_500_000);
        install(dataApp, "org.example.chess", "Chess", "0.9.1", 70_000);

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast holds only while the launcher entry names MainActivity; any other activity
        // class throws ClassCastException here.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(activityClass, launch).setup().get();

        View progress = activity.findViewById(R.id.progress);
        // Up to 500 polls of 20 ms, about ten seconds; the loop ends early once the list loader
        // hides the progress view, and idling the main looper each round runs whatever the
        // background work posted.
        for (int i = 0; i < 500 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs tasks posted with a delay of up to one second, so rows and counters settle before
        // they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println(text(activity, R.id.appTitle));
        System.out.println(text(activity, R.id.tv_selectedApps));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // getChildCount covers only rows laid out on screen, not the adapter's full count.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            System.out.println("  " + text(row, R.id.title) + " | " + text(row, R.id.tv_date) + " | "
                    + text(row, R.id.tv_size) + " | " + text(row, R.id.versionName));
        }
        System.out.println(text(activity, R.id.tv_AppVersion));
    }

    private static void install(File dataApp, String packageName, String label, String version, int apkSize)
            throws Exception {
        File apk = new File(dataApp, packageName + "-1/base.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Only the length matters here: the bytes are all zeros and set the size shown in each
            // row.
            out.write(new byte[apkSize]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * parent is either a View or the MainActivity; any other type fails the cast.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id)
                : ((MainActivity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
