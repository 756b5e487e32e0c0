/*
 * Lists the APK copies found in the EasyShareAPKs folder of external storage. onCreate builds the
 * screen and starts LoadAppsTask. The task shows a progress bar, scans the folder on a background
 * thread, and matches each file name against the entries of MainActivity.appList. It then shows
 * the matches in an AppsAdapter with checkboxes hidden, or a message when nothing matched.
 * onResume loads a banner ad each time the screen comes back.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedApkActivity extends AppCompatActivity {

    TextView loadingText;
    private AdView adView;
    private RecyclerView recyclerView;
    private AppsAdapter adapter;
    private List<AppInfo> apps;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_apk);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress);
        loadingText = findViewById(R.id.tv_loading);

        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {

            @Override
            public void onItemClick(int pos) {

            }
        }));


        // The "Apps" argument is the only value doInBackground handles. Any other string returns
        // null and leaves the progress bar showing.
        new LoadAppsTask().execute("Apps");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    public final class LoadAppsTask extends AsyncTask<String, Void, List<AppInfo>> {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The progress bar and text are shown only when the bar is currently GONE, so a bar
            // that is already visible is not set again.
            if (progressBar.getVisibility() == View.GONE && !progressBar.isShown()) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected final List<AppInfo> doInBackground(String... params) {
            // Runs on AsyncTask's background thread and assigns the activity's apps field from
            // there.
            if (params[0].equals("Apps")) {

                apps = new ArrayList<>();

                String path = Environment.getExternalStorageDirectory().toString() + "/EasyShareAPKs";
                Log.d("Files", "Path: " + path);
                File directory = new File(path);
                // Creates the folder when it is missing. If mkdir fails, the exists check below
                // skips the scan and an empty list is returned.
                if (!directory.exists()) {
                    directory.mkdir();
                }
                if (directory.exists()) {
                    File[] files = directory.listFiles();
                    // listFiles() returns null when the folder can't be read; that lists nothing.
                    if (files == null) {
                        files = new File[0];
                    }
                    Log.d("Files", "Size: " + files.length);
                    // Every file is compared with every app entry. If more than one entry yields
                    // the same file name, that file produces more than one row.
                    for (int i = 0; i < files.length; i++) {
                        Log.d("Files", "FileName:" + files[i].getName());

                        for (AppInfo appInfo : MainActivity.appList) {
                            // The expected name is the package name plus ".apk", lowercased.
                            // The file name is compared as plain text, ignoring case, so a package
                            // with upper-case letters finds the copy that extraction named after it.
                            String fileName = (appInfo.packageName + ".apk").trim().toLowerCase();
                            if (fileName.equalsIgnoreCase(files[i].getName())) {
                                // Builds a new AppInfo rather than reusing the entry from appList,
                                // so the adapter's selection flag and list changes don't reach the
                                // shared entries.
                                AppInfo savedApp = new AppInfo();
                                savedApp.packageName = appInfo.packageName;
                                savedApp.size = appInfo.size;
                                savedApp.label = appInfo.label;
                                savedApp.date = appInfo.date;
                                savedApp.icon = appInfo.icon;
                                savedApp.versionName = appInfo.versionName;
                                savedApp.selected = false;
                                apps.add(savedApp);
                            }
                        }
                    }
                }


                return apps;

            }


            return null;
        }


        @Override
        protected final void onPostExecute(List<AppInfo> data) {
            super.onPostExecute(data);
            if (data != null) {
                apps = data;
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                }
                // An empty result reuses the loading text as the empty-state message, shown after
                // the progress views are hidden.
                if (apps.isEmpty()) {
                    loadingText.setText("You Haven't Extracted Any Apk Yet!");
                    loadingText.setVisibility(View.VISIBLE);

                }
                // Passing true hides the checkboxes. The adapter keeps this data list as its shown
                // list.
                adapter = new AppsAdapter(SavedApkActivity.this, data, true);
                recyclerView.setAdapter(adapter);

                LinearLayoutManager layoutManager = new LinearLayoutManager(SavedApkActivity.this);
                // Reverse layout draws position 0 at the bottom, so the last found file appears at
                // the top.
                layoutManager.setReverseLayout(true);
                layoutManager.setStackFromEnd(true);

                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }


        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The ad view is looked up and a new request is loaded on every resume, not just once in
        // onCreate.
        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

    }

}
