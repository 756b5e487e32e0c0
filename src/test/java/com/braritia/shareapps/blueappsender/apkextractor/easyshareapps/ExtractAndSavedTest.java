/*
 * Covers the drawer's extract and saved entries, both of which ask for WRITE_EXTERNAL_STORAGE; the
 * tests answer those requests by hand through answer. Extract copies the selected apps' APKs into
 * the EasyShareAPKs folder on external storage behind a progress dialog and ends with a Completed!
 * dialog. Saved opens SavedApkActivity, which lists saved files that belong to installed apps.
 * Extract uses request code 11 and saved uses 22, and each flow first runs interruptThenRefuse to
 * check the refusal message before permission is granted.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExtractAndSavedTest extends AppTestBase {

    /**
     * These are the paths where the tests expect extracted copies; saved("") is the folder itself.
     */
    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "EasyShareAPKs/" + name);
    }

    /** Answers the last permission request; no results is a request the system interrupted. */
    private static void answer(MainActivity activity, int requestCode, int... results) {
        // The assertion ties the answer to the flow that asked, so a request from the wrong menu
        // entry fails here.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        // Consumes the permission prompt's start intent so later getNextStartedActivity calls see
        // only activities the app opened.
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        // The grant is recorded before the result is delivered, so a permission check made while
        // handling the result agrees with the answer.
        if (results.length > 0 && results[0] == PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // A null result intent is how a request the system cancelled comes back; otherwise the
        // names and results go under the platform's extra keys.
        Intent answer = results.length == 0 ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivered the way the platform returns a permission answer, so it reaches the activity
        // as a permission result.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    /** Asks from the drawer twice: the system interrupts the first request, the user refuses the second. */
    private static void interruptThenRefuse(MainActivity activity, int menuItem, int requestCode, String message) {
        NavigationView drawer = activity.findViewById(R.id.nv);
        // The first round has no results and the second a denial; both must give the same toast.
        for (int[] results : new int[][]{{}, {PERMISSION_DENIED}}) {
            // Cleared each round so the assertion can only match a toast from this round.
            ShadowToast.reset();
            drawer.getMenu().performIdentifierAction(menuItem, 0);
            answer(activity, requestCode, results);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
    }

    private static AlertDialog waitForCompleted() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so it is excluded to wait past the progress dialog
        // to the final one.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog completed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Completed!", shadowOf(completed).getTitle().toString());
        return completed;
    }

    @Test
    public void extractAsksForPermissionThenCopiesSelectedApksOverEarlierCopies() throws Exception {
        // 3000 bytes of the counting pattern, so it differs from the 5000 zero bytes written below
        // as an earlier copy.
        File apk = install("com.example.notes", "Notes", 3000, 0);
        MainActivity activity = launch();
        NavigationView drawer = activity.findViewById(R.id.nv);

        interruptThenRefuse(activity, R.id.menu_extract, 11, "Permission is required to save APKs");
        drawer.getMenu().performIdentifierAction(R.id.menu_extract, 0);
        answer(activity, 11, PERMISSION_GRANTED);
        // With permission granted and nothing selected, extract shows a snackbar instead of
        // copying.
        waitUntil(() -> snackbar(activity) != null);
        assertEquals("No Apps Selected!", snackbar(activity));

        File copy = saved("com.example.notes.apk");
        copy.getParentFile().mkdirs();
        // A longer, zero-filled old copy: afterwards the file must hold exactly the installed
        // APK's bytes, so extract overwrites it rather than appending or skipping.
        Files.write(copy.toPath(), new byte[5000]);
        // Position 1 is Notes; the app's own entry sorts ahead of it at 0.
        tapRow(activity.findViewById(R.id.recycler_view), 1);
        drawer.getMenu().performIdentifierAction(R.id.menu_extract, 0);
        // The progress dialog is already up when the menu action returns, before the copy finishes
        // in the background.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        AlertDialog completed = waitForCompleted();
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copy.toPath()));
        completed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(completed.isShowing());
        // The neutral button only closes the dialog; no screen is opened.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Permission is held now, so this extract starts without a new request.
        drawer.getMenu().performIdentifierAction(R.id.menu_extract, 0);
        waitForCompleted().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SavedApkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void extractWithPermissionNeedsASelectionAndReportsAnAppNoLongerInstalled() throws Exception {
        // In the list this sorts to position 1, after the app's own entry; it is uninstalled after
        // being selected.
        install("com.example.gone", "Gone", 10, 0);
        MainActivity activity = launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavigationView drawer = activity.findViewById(R.id.nv);
        drawer.getMenu().performIdentifierAction(R.id.menu_extract, 0);
        waitUntil(() -> snackbar(activity) != null);
        assertEquals("No Apps Selected!", snackbar(activity));

        tapRow(activity.findViewById(R.id.recycler_view), 1);
        shadowOf(activity.getPackageManager()).deletePackage("com.example.gone");
        drawer.getMenu().performIdentifierAction(R.id.menu_extract, 0);
        // Extracting a package that is gone shows this toast and leaves no file behind.
        waitUntil(() -> "Error.. Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Error.. Try again", ShadowToast.getTextOfLatestToast());
        assertFalse(saved("com.example.gone.apk").exists());
    }

    @Test
    public void savedAsksForPermissionThenListsExtractedApksOfListedApps() throws Exception {
        install("com.example.notes", "Notes", 10, 0);
        // The capital C is kept so the saved file name below must match the package name exactly.
        install("com.example.Chess", "Chess", 10, 0);
        MainActivity activity = launch();
        NavigationView drawer = activity.findViewById(R.id.nv);

        interruptThenRefuse(activity, R.id.menu_saved, 22, "Permission is required to see saved files");
        drawer.getMenu().performIdentifierAction(R.id.menu_saved, 0);
        answer(activity, 22, PERMISSION_GRANTED);
        // This start intent is reused below to build SavedApkActivity the way the drawer launched
        // it.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedApkActivity.class.getName(), open.getComponent().getClassName());
        // Once granted, the entry opens the same screen directly without asking again.
        drawer.getMenu().performIdentifierAction(R.id.menu_saved, 0);
        assertEquals(open.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());

        saved("").mkdirs();
        // com.example.other has no installed package, so its file must not appear in the list.
        for (String name : new String[]{"com.example.notes.apk", "com.example.Chess.apk", "com.example.other.apk"}) {
            Files.write(saved(name).toPath(), new byte[10]);
        }
        SavedApkActivity savedScreen = Robolectric.buildActivity(SavedApkActivity.class, open).setup().get();
        View progress = savedScreen.findViewById(R.id.progress);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        RecyclerView list = savedScreen.findViewById(R.id.recycler_view);
        List<String> shown = labels(list);
        Collections.sort(shown);
        assertEquals(Arrays.asList("Chess", "Notes"), shown);
        // Rows on the saved screen hide the selection checkbox.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.checkbox).getVisibility());
        assertEquals(View.GONE, savedScreen.findViewById(R.id.tv_loading).getVisibility());

        shadowOf(savedScreen).clickMenuItem(android.R.id.home);
        assertTrue(savedScreen.isFinishing());
    }

    @Test
    public void savedScreenSaysSoWhenNothingWasExtracted() throws Exception {
        launch();
        // Nothing was extracted in this test, so after loading the screen keeps its empty message
        // visible.
        SavedApkActivity savedScreen = Robolectric.buildActivity(SavedApkActivity.class).setup().get();
        waitUntil(() -> savedScreen.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("You Haven't Extracted Any Apk Yet!", text(savedScreen.findViewById(R.id.recycler_view).getRootView(), R.id.tv_loading));
        assertEquals(View.VISIBLE, savedScreen.findViewById(R.id.tv_loading).getVisibility());

        // a plain file where the folder should be can't be listed
        saved("").delete();
        // A one-byte file now takes the folder's path; the screen must still finish loading and
        // show the same empty message.
        Files.write(saved("").toPath(), new byte[1]);
        SavedApkActivity unreadable = Robolectric.buildActivity(SavedApkActivity.class).setup().get();
        waitUntil(() -> unreadable.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("You Haven't Extracted Any Apk Yet!", text(unreadable.findViewById(R.id.recycler_view).getRootView(), R.id.tv_loading));
    }
}
