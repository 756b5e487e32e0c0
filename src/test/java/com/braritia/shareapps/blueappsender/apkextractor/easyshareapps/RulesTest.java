/*
 * Checks AppsAdapter's rules directly and the saved sort settings through MainActivity. adapter
 * builds an adapter over fixed AppInfo entries, bind creates and binds a fresh view holder for one
 * position, and highlights runs the adapter's filter and reports each shown title with the
 * start-end range of every background span. The last test writes each sort setting to preferences,
 * launches, and compares the order at start with the order after an empty search.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RulesTest extends AppTestBase {

    private static AppsAdapter adapter(AppInfo... apps) {
        return new AppsAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(apps)), false);
    }

    private static AppInfo app(String label, long size) {
        // Only label and size matter to these tests; the package name is the label with a "p."
        // prefix.
        AppInfo app = new AppInfo(label, "p." + label, null, 0);
        app.size = size;
        return app;
    }

    private static AppsAdapter.AppViewHolder bind(AppsAdapter adapter, int position) {
        // A new holder for each call, parented to a throwaway FrameLayout, so one binding cannot
        // leak into another.
        AppsAdapter.AppViewHolder holder = (AppsAdapter.AppViewHolder)
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static List<String> highlights(AppsAdapter adapter, String query) throws Exception {
        adapter.getFilter().filter(query);
        // The filter publishes its results through the main looper, so the item count is read only
        // after idling.
        idle();
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            CharSequence title = bind(adapter, i).title.getText();
            StringBuilder mark = new StringBuilder(title.toString());
            if (title instanceof Spanned) {
                for (BackgroundColorSpan span : ((Spanned) title).getSpans(0, title.length(), BackgroundColorSpan.class)) {
                    mark.append(' ').append(((Spanned) title).getSpanStart(span)).append('-').append(((Spanned) title).getSpanEnd(span));
                }
            }
            marks.add(mark.toString());
        }
        return marks;
    }

    @Test
    public void sizeTextUsesKbMbGbAndNothingFromOneTerabyte() {
        // 1536 bytes is 1.5 KB, rounded up to "2 Kb"; 5<<20 and 3<<30 are exactly 5 MB and 3 GB,
        // shown with two decimals; 1<<40 bytes is one terabyte, past the last unit, so the text is
        // empty.
        AppsAdapter adapter = adapter(app("a", 1536), app("b", 5L << 20), app("c", 3L << 30), app("d", 1L << 40));
        String[] expected = {"2 Kb", "5.00 Mb", "3.00 Gb", ""};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], bind(adapter, i).sizeText.getText().toString());
        }
    }

    @Test
    public void filterKeepsLabelsContainingQueryAndMarksEachMatch() throws Exception {
        AppsAdapter adapter = adapter(app("aaaa", 1), app("Cafe", 1), app("Chess", 1));
        // "aaaa" contains "aa" twice without overlap, at 0-2 and 2-4; Cafe and Chess contain no
        // "aa".
        assertEquals(Arrays.asList("aaaa 0-2 2-4"), highlights(adapter, "aa"));
        // The filter ignores case; the highlight matches the query as typed against the lowered label.
        assertEquals(Arrays.asList("Chess"), highlights(adapter, "CH"));
        // An empty query keeps every entry in its original order and adds no marks.
        assertEquals(Arrays.asList("aaaa", "Cafe", "Chess"), highlights(adapter, ""));
    }

    @Test
    public void savedSortKeyAndOrderApplyAtStartAndToSearchResults() throws Exception {
        // Sizes run B 300, a 200, C 100; the lowercase "a" checks that name order ignores case.
        File b = install("com.example.b", "B", 300, 0);
        File a = install("com.example.a", "a", 200, 0);
        File c = install("com.example.c", "C", 100, 0);
        // These times rank a newest, then C, then B oldest, which gives the date orders in the
        // table below.
        a.setLastModified(3_000_000_000_000L);
        b.setLastModified(1_000_000_000_000L);
        c.setLastModified(2_000_000_000_000L);
        String[][] cases = {
                {"name", "ascending", "aBC"}, {"name", "descending", "CBa"},
                {"size", "ascending", "CaB"}, {"size", "descending", "BaC"},
                {"date", "ascending", "BCa"}, {"date", "descending", "aCB"},
                {"colour", "ascending", null}};
        String unsorted = null;
        for (String[] sort : cases) {
            RuntimeEnvironment.getApplication().getSharedPreferences("EASYUNINSTALLER", Context.MODE_PRIVATE).edit()
                    .putString("SORTBY", sort[0]).putString("ORDERBY", sort[1]).commit();
            RecyclerView list = launch().findViewById(R.id.recycler_view);
            // The app's own entry is removed so only the three test apps are compared.
            String atStart = String.join("", labels(list)).replace("Easy Share Apps", "");
            // appAdapter is static, so it reaches the adapter of the activity just launched; an
            // empty search must keep the sorted order.
            MainActivity.appAdapter.getFilter().filter("");
            idle();
            String searched = String.join("", labels(list)).replace("Easy Share Apps", "");
            if (sort[2] == null) {
                // A key outside name, size and date keeps the package manager's order.
                unsorted = String.join("", labelsOf(RuntimeEnvironment.getApplication()));
                sort[2] = unsorted;
            }
            assertEquals(sort[0] + " " + sort[1], sort[2], atStart);
            assertEquals(sort[0] + " " + sort[1] + " after search", sort[2], searched);
        }
    }

    private static List<String> labelsOf(Context context) {
        List<String> labels = new ArrayList<>();
        // Keeps only the test apps, in the order the package manager returns them.
        for (android.content.pm.ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (info.packageName.startsWith("com.example.")) {
                labels.add(info.nonLocalizedLabel.toString());
            }
        }
        return labels;
    }
}
