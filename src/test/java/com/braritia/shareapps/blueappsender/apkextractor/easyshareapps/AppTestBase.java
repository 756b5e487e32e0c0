/*
 * Shared helpers for the Robolectric tests: install registers a fake app whose base.apk is a real
 * file in the cache directory, launch starts this app's launcher activity and waits for its list,
 * and the rest read rows, tap them and drain the main looper. Tests install their apps before
 * calling launch, because the list is loaded when the activity starts. waitUntil and idle are how
 * every test lets background work and posted messages finish before asserting.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Installs apps on the Robolectric device and starts the app from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public abstract class AppTestBase {

    /**
     * clickCount is static, so without this reset a count from an earlier test in the same JVM
     * would carry into the next one.
     */
    @Before
    public void resetStatics() {
        MainActivity.clickCount = 0;
    }

    static File install(String packageName, String label, int bytes, int flags) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "data/app/" + packageName + "/base.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Each byte is the low eight bits of its index (0, 1, ..., 255, 0, ...), so a copy can
            // be told apart by content from a zero-filled file.
            for (int i = 0; i < bytes; i++) {
                out.write(i);
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The version name is derived from the label, e.g. "Notes" becomes "v-Notes", so a row's
        // version text can be checked.
        info.versionName = "v-" + label;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }

    /** Starts the launcher activity and waits until the app list is shown. */
    static MainActivity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(type, launch).setup().get();
        View progress = activity.findViewById(R.id.progress);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds; on timeout it returns
        // silently and the caller's assertion reports the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs even after the condition holds, so delayed follow-up messages are processed too.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Only children currently attached are read, so rows off screen are left out.
     */
    static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(text(list.getChildAt(i), R.id.title));
        }
        return labels;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void tapRow(RecyclerView list, int position) {
        // RecyclerView returns no holder for a position that isn't laid out, which then fails here
        // with NullPointerException.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // getX and getY are relative to the list, so the touch lands in the middle of the row in
        // the list's own coordinates.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // null means no snackbar is showing.
        return text == null ? null : text.getText().toString();
    }
}
