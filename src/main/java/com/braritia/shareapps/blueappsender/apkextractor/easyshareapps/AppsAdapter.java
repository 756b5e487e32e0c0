/*
 * Binds a list of AppInfo entries to RecyclerView rows and filters them by label. The constructor
 * keeps the caller's list as the shown list and copies it into a full list. The filter matches
 * against that copy, refills the shown list, sorts it by the stored SORTBY and ORDERBY preferences
 * with one of the comparators, and refreshes every row. The last query is kept in a static field
 * that each bind reads to highlight matches, so all adapter instances share it. Each row shows the
 * icon through Glide, the date, the formatted size, the version and the selection state.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Static and overwritten from preferences on every publishResults, so the last filtering of
     * any adapter decides these values.
     */
    static String sortBy;
    static String orderBy;
    /**
     * Starts empty, so no label is highlighted until a filtering has run.
     */
    private static String currentQuery = "";
    Context context;
    SharedPreferences preferences;
    private boolean hideCheckBoxes;
    /**
     * This is the same list object the caller passed in. Filtering clears and refills it, so the
     * caller's list changes along with it.
     */
    private List<AppInfo> apps;
    /**
     * A snapshot taken in the constructor. Entries the caller adds to its list later are never
     * seen by the filter.
     */
    private List<AppInfo> allApps;
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            List<AppInfo> filteredInfoList = new ArrayList<>();
            String highlightQuery;
            // An empty or null query restores every entry from the full list and turns
            // highlighting off.
            if (query == null || query.length() == 0) {
                Log.d("ggg", "onQueryTextChange: null " + query);
                filteredInfoList.addAll(allApps);
                highlightQuery = "";
            } else {
                // Matching is a case-insensitive substring test on the label after trimming. For
                // example, the query " Ma" becomes "ma", which matches "Gmail".
                String filterPattern = query.toString().toLowerCase().trim();
                for (AppInfo info : allApps) {
                    if (info.label.toLowerCase().contains(filterPattern)) {
                        filteredInfoList.add(info);
                        Log.d("ggg", "onQueryTextChange: not null " + query);

                    }
                }
                // Highlighting keeps the query as typed, neither trimmed nor lowercased.
                highlightQuery = query.toString();
            }
            // This runs on the Filter's worker thread, and the value is read later by binds on the
            // UI thread.
            AppsAdapter.currentQuery = highlightQuery;
            //now create and return results here
            FilterResults results = new FilterResults();
            results.values = filteredInfoList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                apps.clear();
                apps.addAll((List<AppInfo>) results.values);
                int index = 0;

                // For each selected entry, its package name is written back at the slot
                // indexOfSelected finds. A package missing from SelectedApps (-1) is skipped, so
                // the sort and notifyDataSetChanged below still run.
                for (AppInfo info : apps) {
                    if (info.selected) {
                        index = apps.indexOf(info);
                        int selectedIndex = indexOfSelected(info.packageName);
                        if (selectedIndex != -1) {
                            SelectedApps.setSelectedName(selectedIndex, info.packageName);
                        }
                        Log.d("rrr", "publishResults:appList pos: " + index);
                        Log.d("rrr", "publishResults:selectedArray index : " + selectedIndex);
                    }
                }

                // Both values are lowercased and trimmed so they can match the case labels and the
                // comparators' "ascending" and "descending" tests.
                orderBy = preferences.getString("ORDERBY", "descending").toLowerCase().trim();
                AppsAdapter.sortBy = preferences.getString("SORTBY", "ascending").toLowerCase().trim();

                // With no stored SORTBY, the default "ascending" matches no case, so the list
                // keeps the full list's order.
                switch (AppsAdapter.sortBy) {
                    case "name":
                        Collections.sort(apps, new NameComparator(AppsAdapter.this, orderBy));
                        break;
                    case "size":
                        Collections.sort(apps, new SizeComparator(AppsAdapter.this, orderBy));
                        break;
                    case "date":
                        Collections.sort(apps, new DateComparator(AppsAdapter.this, orderBy));
                        break;
                }

                // Rebinds every row, so the highlight from the new query shows on every visible
                // row.
                notifyDataSetChanged();
                Log.d("ggg", "publishResults: datasetchanged");
            } catch (Exception e) {
                Log.d("xxx", "publishResults: exception::: " + e);
            }

        }
    };

    /**
     * hideCheckBoxes decides checkbox visibility for every row. The preferences file opened here
     * supplies SORTBY and ORDERBY to the filter.
     */
    public AppsAdapter(Context mContext, List<AppInfo> apps, boolean hideCheckBoxes) {
        this.hideCheckBoxes = hideCheckBoxes;
        this.apps = apps;
        allApps = new ArrayList<>(apps);
        this.context = mContext;
        preferences = mContext.getSharedPreferences("EASYUNINSTALLER", Context.MODE_PRIVATE);
        Log.d("ccc", "AppsAdapter: constructor");
    }

    /**
     * Scans the shared selected names and returns the position of the first equal name, or -1 if
     * there is none. For example, with names [a, b, a], "a" gives 0.
     */
    public static int indexOfSelected(String packageName) {

        for (String selectedName : SelectedApps.getSelectedNames()) {
            if (selectedName.equals(packageName)) {
                return SelectedApps.getSelectedNames().indexOf(selectedName);
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.apps_list_row, parent, false);

        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final AppViewHolder viewHolder = (AppViewHolder) holder;
        final AppInfo app = apps.get(position);


        viewHolder.title.setText(highlight(app.label, currentQuery, context));
        Glide.with(this.context)
                .as(Drawable.class)
                .load(app.icon)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(viewHolder.imageView);


        // The date is treated as milliseconds since the epoch and printed in the device's default
        // time zone. For example, 0 gives "01/01/1970" in UTC.
        String installedDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date(app.date));
        viewHolder.dateText.setText(installedDate);

        viewHolder.sizeText.setText(fileSize(app.size));
        viewHolder.versionText.setText(app.versionName);


        // Both branches set the check state and the background, because holders are reused and
        // would otherwise keep the look of the previous row.
        if (app.selected) {
            viewHolder.checkBox.setChecked(true);
            viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.very_light_bg));
        } else {
            viewHolder.checkBox.setChecked(false);
            viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
        }


        // GONE rather than INVISIBLE, so the hidden checkbox takes no space in the row.
        if (hideCheckBoxes) {
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);

        }



    }

    // Marks every occurrence of the query in the label, matching against the text without accents
    private static CharSequence highlight(String originalText, String search, Context context) {
        CharSequence result = originalText;
        if (search != null && !search.equalsIgnoreCase("")) {
            String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
            // The query is searched as given in the lowercased text with its accents stripped. For
            // example, label "Café" with search "cafe" gives a span from 0 to 4 over the original
            // "Café".
            int start = normalizedText.indexOf(search);
            if (start >= 0) {
                Spannable highlighted = new SpannableString(originalText);
                int spanEnd;
                // Each next search starts at the end of the previous match, so matches never
                // overlap.
                for (; start >= 0; start = normalizedText.indexOf(search, spanEnd)) {
                    // Stripping combining marks can make the searched text shorter than a label
                    // that already holds such marks, so span bounds are clamped to the original
                    // length.
                    int spanStart = Math.min(start, originalText.length());
                    spanEnd = Math.min(start + search.length(), originalText.length());
                    int color = context.getResources().getColor(R.color.hightlight);
                    highlighted.setSpan(new BackgroundColorSpan(color), spanStart, spanEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                result = highlighted;
            }
        }
        return result;
    }

    /**
     * Uses 1024-based steps. For example, 512000 bytes gives "500 Kb" and 5242880 bytes gives
     * "5.00 Mb".
     */
    private String fileSize(long sizeInBytes) {
        DecimalFormat twoDecimalPlaces = new DecimalFormat("0.00");
        DecimalFormat noDecimalPlace = new DecimalFormat("0");
        String size = "";

        // Below 1 MiB the size is shown as whole kilobytes. DecimalFormat rounds half-even, so
        // 1536 bytes (1.5) gives "2 Kb". Sizes of 1 TiB and above match no branch and give an
        // empty string.
        if (sizeInBytes < 1048576f) {
            size = noDecimalPlace.format(sizeInBytes / 1024f) + " Kb";
        } else if (sizeInBytes < 1073741824f) {
            size = twoDecimalPlaces.format(sizeInBytes / 1048576f) + " Mb";
        } else if (sizeInBytes < 1099511627776f) {
            size = twoDecimalPlaces.format(sizeInBytes / 1073741824f) + " Gb";
        }
        return size;
    }

    @Override
    public Filter getFilter() {
        // Returns the same Filter instance on every call, so successive queries go through one
        // filter.
        return filter;
    }

    /**
     * Looks up the row's views once per inflated row, so binds don't search the view tree again.
     */
    public final class AppViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView title, dateText, sizeText, versionText;
        public ImageView imageView;
        public LinearLayout container;


        public AppViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            imageView = view.findViewById(R.id.imageView);
            checkBox = view.findViewById(R.id.checkbox);
            dateText = view.findViewById(R.id.tv_date);
            sizeText = view.findViewById(R.id.tv_size);
            container = view.findViewById(R.id.linearContainer);
            versionText = view.findViewById(R.id.versionName);

        }
    }



}
