/*
 * Drives MainActivity end to end: which installed apps it lists and how rows show size, version
 * and date, tap selection with its counter and clear button, sharing selected APKs through a
 * chooser, search with highlighted matches, the sort dialog and its saved preferences, and the
 * drawer's open, back, exit and link entries. Each test installs its apps, calls launch, then
 * reads views through the AppTestBase helpers. Row counts include the app's own entry, because it
 * is installed on the device too.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startListsUserAndUpdatedSystemAppsSortedByName() throws Exception {
        // Three kinds of app: a user app, an updated system app and a plain system app; only the
        // first two are expected in the list.
        install("com.example.notes", "Notes", 3000, 0);
        install("com.example.camera", "camera", 2_500_000, ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install("com.example.settings", "Settings", 10, ApplicationInfo.FLAG_SYSTEM);
        MainActivity activity = launch();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // "camera" sorts first despite its lowercase label, so names compare without regard to
        // case; the middle entry is this app itself, and Settings is left out as a system app that
        // was never updated.
        assertEquals(Arrays.asList("camera", "Easy Share Apps", "Notes"), labels(list));
        assertEquals("0 out of 3 apps selected", text(activity.findViewById(R.id.drawer), R.id.tv_selectedApps));
        assertEquals("App Version: 2.0", text(activity.findViewById(R.id.drawer), R.id.tv_AppVersion));
        android.view.View notes = list.getChildAt(2);
        // 3000 bytes is 2.93 KB, shown rounded as "3 Kb".
        assertEquals("3 Kb", text(notes, R.id.tv_size));
        assertEquals("v-Notes", text(notes, R.id.versionName));
        // 2,500,000 bytes divided by 1,048,576 is 2.384, shown with two decimals as "2.38 Mb".
        assertEquals("2.38 Mb", text(list.getChildAt(0), R.id.tv_size));
        // Only the dd/dd/yyyy shape is checked, since the value depends on when the test ran.
        assertTrue(text(notes, R.id.tv_date).matches("\\d\\d/\\d\\d/\\d{4}"));
    }

    @Test
    public void tapSelectsAndUnselectsRowAndClearRemovesSelection() throws Exception {
        install("com.example.notes", "Notes", 10, 0);
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View clear = activity.findViewById(R.id.clear);

        // With nothing selected, clear shows a snackbar rather than removing anything.
        clear.performClick();
        waitUntil(() -> snackbar(activity) != null);
        assertEquals("No Apps Selected!", snackbar(activity));

        tapRow(list, 1);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        // A selected row is marked both by its checkbox and by the very_light_bg background.
        assertEquals(activity.getResources().getColor(R.color.very_light_bg), ((ColorDrawable) row.getBackground()).getColor());
        // SelectedApps keeps the selection as package names, outside the adapter.
        assertEquals(Arrays.asList("com.example.notes"), SelectedApps.getSelectedNames());
        // The total is 2: Notes plus the app's own entry.
        assertEquals("1 out of 2 apps selected", text(list.getRootView(), R.id.tv_selectedApps));

        tapRow(list, 1);
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox)).isChecked());
        assertEquals("0 out of 2 apps selected", text(list.getRootView(), R.id.tv_selectedApps));

        // Both rows are selected before clearing, so clear has to reset more than one entry,
        // including the checkbox of the row that stays on screen.
        tapRow(list, 0);
        tapRow(list, 1);
        clear.performClick();
        idle();
        assertEquals("Selection removed!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SelectedApps.getSelectedCount());
        assertEquals("0 out of 2 apps selected", text(list.getRootView(), R.id.tv_selectedApps));
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void shareSendsOneContentUriPerInstalledSelectedApp() throws Exception {
        install("com.example.notes", "Notes", 10, 0);
        // In label order the own entry is 0, Gone 1 and Notes 2, so the taps below select both
        // test apps.
        install("com.example.gone", "Gone", 10, 0);
        MainActivity activity = launch();
        View fab = activity.findViewById(R.id.fab);

        fab.performClick();
        waitUntil(() -> snackbar(activity) != null);
        assertEquals("No Apps Selected!", snackbar(activity));
        // No chooser starts when nothing is selected.
        assertNull(shadowOf(activity).getNextStartedActivity());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        tapRow(list, 1);
        tapRow(list, 2);
        // Removed after selection, so share must skip a selected package that is no longer
        // installed.
        shadowOf(activity.getPackageManager()).deletePackage("com.example.gone");
        fab.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("application/*", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One URI, for Notes alone, because Gone was dropped.
        assertEquals(1, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        // APKs are shared through the app's content provider as content URIs, with the package
        // name plus ".provider" as authority.
        assertEquals("com.braritia.shareapps.blueappsender.apkextractor.easyshareapps.provider", uris.get(0).getAuthority());
        assertTrue(uris.get(0).getPath().endsWith("com.example.notes/base.apk"));
    }

    @Test
    public void searchFiltersAndHighlightsThenBackShowsAllAgain() throws Exception {
        install("com.example.notes", "Notes", 10, 0);
        install("com.example.chess", "Chess", 10, 0);
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View appBar = activity.findViewById(R.id.linearAppBar);
        View searchBar = activity.findViewById(R.id.linearSearchView);
        SearchView searchView = activity.findViewById(R.id.searchView);

        // Three rounds: the first leaves search with btnBack, the next two with onBackPressed, and
        // every round must find the same results and restore the same full list.
        for (int tap = 1; tap <= 3; tap++) {
            activity.findViewById(R.id.btnSearch).performClick();
            assertEquals(View.INVISIBLE, appBar.getVisibility());
            assertEquals(View.VISIBLE, searchBar.getVisibility());
            // "es" matches Chess and Notes but not the app's own label, so the list shrinks from
            // three rows to two.
            searchView.setQuery("es", false);
            waitUntil(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(Arrays.asList("Chess", "Notes"), labels(list));
            Spanned title = (Spanned) ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.title)).getText();
            BackgroundColorSpan[] spans = title.getSpans(0, title.length(), BackgroundColorSpan.class);
            assertEquals(1, spans.length);
            // The span covers "es" inside "Chess", characters 2 up to 4.
            assertEquals(2, title.getSpanStart(spans[0]));
            assertEquals(4, title.getSpanEnd(spans[0]));

            if (tap == 1) {
                activity.findViewById(R.id.btnBack).performClick();
            } else {
                activity.onBackPressed();
            }
            waitUntil(() -> list.getAdapter().getItemCount() == 3);
            assertEquals(View.VISIBLE, appBar.getVisibility());
            assertEquals(View.INVISIBLE, searchBar.getVisibility());
            // Leaving search also clears the query text.
            assertEquals("", searchView.getQuery().toString());
            assertEquals(Arrays.asList("Chess", "Easy Share Apps", "Notes"), labels(list));
        }
        // The expected two equals the number of rounds that left search through onBackPressed.
        assertEquals(2, MainActivity.clickCount);
    }

    @Test
    public void sortDialogSavesChoiceSortsAndKeepsItForRestartAndSearch() throws Exception {
        install("com.example.big", "Big", 5000, 0);
        install("com.example.small", "Small", 100, 0);
        MainActivity activity = launch();
        NavigationView drawer = activity.findViewById(R.id.nv);

        drawer.getMenu().performIdentifierAction(R.id.menu_sort, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no saved preference the dialog opens on name, ascending.
        assertTrue(((RadioButton) dialog.findViewById(R.id.gButtonName)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.gButtonAscending)).isChecked());
        ((RadioGroup) dialog.findViewById(R.id.radioGroup1)).check(R.id.gButtonSize);
        // Cancel discards the size choice, so the static sortKey stays "name".
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("name", MainActivity.sortKey);

        drawer.getMenu().performIdentifierAction(R.id.menu_sort, 0);
        dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radioGroup1)).check(R.id.gButtonSize);
        ((RadioGroup) dialog.findViewById(R.id.radioGroup2)).check(R.id.gButtonDescending);
        // Save writes SORTBY and ORDERBY into the EASYUNINSTALLER preferences and announces the
        // choice in a toast.
        dialog.findViewById(R.id.button_save).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Sorted By Size in descending", ShadowToast.getTextOfLatestToast());
        SharedPreferences preferences = activity.getSharedPreferences("EASYUNINSTALLER", Context.MODE_PRIVATE);
        assertEquals("size", preferences.getString("SORTBY", null));
        assertEquals("descending", preferences.getString("ORDERBY", null));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        idle();
        List<String> bySizeDescending = labels(list);
        // Big is 5000 bytes and Small 100, so descending size puts Big first.
        assertTrue(bySizeDescending.indexOf("Big") < bySizeDescending.indexOf("Small"));

        // A fresh activity reads the saved preferences, so its list must have the same order.
        MainActivity restarted = launch();
        RecyclerView list2 = restarted.findViewById(R.id.recycler_view);
        assertEquals(bySizeDescending, labels(list2));
        ((SearchView) restarted.findViewById(R.id.searchView)).setQuery("l", false);
        waitUntil(() -> list2.getAdapter().getItemCount() == 1);
        ((SearchView) restarted.findViewById(R.id.searchView)).setQuery("", false);
        waitUntil(() -> list2.getAdapter().getItemCount() == 3);
        assertEquals(bySizeDescending, labels(list2));
    }

    @Test
    public void drawerOpensAndBackClosesItThenAsksToExit() throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);

        activity.findViewById(R.id.nav_menu).performClick();
        // The drawer slides in computeScroll, which drawing calls; Robolectric does not draw.
        waitUntil(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press closes the open drawer instead of asking to exit.
        activity.onBackPressed();
        waitUntil(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(GravityCompat.START); });
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer closed, back shows an Exit? dialog; its negative button keeps the
        // activity and its positive button finishes it.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit?", shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerLinksOpenStoreShareAndPrivacyPages() throws Exception {
        MainActivity activity = launch();
        NavigationView drawer = activity.findViewById(R.id.nv);

        drawer.getMenu().performIdentifierAction(R.id.menu_feedback, 0);
        // Feedback opens the store page for this app's own package id.
        assertEquals(Uri.parse("market://details?id=com.braritia.shareapps.blueappsender.apkextractor.easyshareapps"),
                shadowOf(activity).getNextStartedActivity().getData());

        drawer.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.braritia.shareapps.blueappsender.apkextractor.easyshareapps"));
        // Share also shows this toast when it starts the chooser.
        assertEquals("Sharing ....", ShadowToast.getTextOfLatestToast());

        drawer.getMenu().performIdentifierAction(R.id.menu_privacy, 0);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only the scheme of the privacy page is checked.
        assertEquals("https", privacy.getData().getScheme());
    }
}
