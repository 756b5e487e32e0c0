/*
 * Shows the installed apps as a selectable list and lets the user share the chosen APK files
 * through a chooser, copy them to external storage, or open the screen of saved copies. onCreate
 * wires the views and reads the saved sort settings, then starts AppLoadTask, which builds AppInfo
 * entries off the UI thread and hands them to showAppList for sorting and display. A selection is
 * kept in two places at once: the package names in SelectedApps and the selected flag of each
 * AppInfo, with the count text refreshed after each change. Several actions show the shared
 * interstitialAd first when it has loaded, and otherwise act at once. The static fields appList,
 * appAdapter, sortKey and sortOrder carry state between these methods.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered as its own drawer listener in onCreate, so every tap on a navigationView item arrives
 * in onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private RecyclerView recyclerView;
    /**
     * Set by showAppList and replaced each time it runs. It stays null until the first AppLoadTask
     * finishes, which is the case the NullPointerException catch in onQueryTextChange covers.
     */
    public static AppsAdapter appAdapter;
    /**
     * Built by loadInstalledApps and stored again by showAppList. The sort methods reorder this
     * same list in place, and the adapter is created over it, so a tapped position indexes
     * straight into it.
     */
    static List<AppInfo> appList;
    /**
     * Becomes appList.size() in showAppList and forms the second number of the "X out of Y apps
     * selected" text.
     */
    static int totalAppCount = 0;
    private ProgressBar progressBar;
    /**
     * These names are resolved against the "font/" folder of the assets when a Typeface is
     * created.
     */
    static String dancingFontName = "DancingScript-Regular.otf";
    static String lobsterFontName = "Lobster_1.3.otf";
    static String sofiaFontName = "Sofia-Regular.otf";
    static String billabongFontName = "Billabong.ttf";
    LinearLayout appBarLayout;
    LinearLayout searchBarLayout;
    SearchView searchView;
    /**
     * Opened once in onCreate. A new editor is taken from it at each save of the sort dialog.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Lower-cased and trimmed, so it can match the "name", "size" and "date" cases. Any other
     * value matches no case, and the list keeps the order it was loaded in.
     */
    static String sortKey;
    /**
     * Checked on each comparison by the sort methods. A value other than "ascending" or
     * "descending" makes every comparison return 0, and because Collections.sort is stable the
     * list keeps its current order.
     */
    static String sortOrder;
    TextView selectedAppsText;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ImageView menuButton;
    TextView loadingText;
    TextView clearText;
    ImageView backButton;
    ImageView searchButton;
    TextView titleText;
    TextView versionText;
    /**
     * Looked up and given a new ad request in onResume, not in onCreate.
     */
    private AdView adView;
    /**
     * One instance shared by every ad-gated action. Whichever action set its listener last
     * receives the onAdClosed call.
     */
    InterstitialAd interstitialAd ;
    int startState=1;
    /**
     * Static, so the count survives a new MainActivity instance. From 0, the first two taps raise
     * it to 1 and 2, and the third takes the interstitialAd branch. Only the onAdClosed callback sets it
     * back to 0.
     */
    static int clickCount=0;

    /**
     * setContentView must run before any findViewById. interstitialAd is created near the end of
     * this method, but the click listeners registered earlier only use it when tapped, and by then
     * it exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_layout);

        String appId = getResources().getString(R.string.AppID);
        // Mobile Ads SDK initialization
        MobileAds.initialize(this, appId);

        FloatingActionButton fabShare =  findViewById(R.id.fab);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The selection count is checked before any ad logic runs, so with nothing
                // selected the user sees only the Snackbar: no ad and no chooser.
                if (SelectedApps.getSelectedCount()>0){
                    // When interstitialAd.isLoaded() is true, show() is called and sharing waits for
                    // the onAdClosed callback set below. Otherwise sharing happens at once. The callback is
                    // set again on every click, so it carries this click's action.
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else{
                        shareToIntent();
                    }
                    interstitialAd.setAdListener(new AdListener(){
                                          @Override
                                          public void onAdClosed() {
                                              super.onAdClosed();
                                              // A fresh AdRequest goes to interstitialAd.loadAd
                                              // before the action, as is done once after
                                              // interstitialAd is created.
                                              interstitialAd.loadAd(new AdRequest.Builder().build());
                                              shareToIntent();
                                          }
                                      }
                    );
                }else {
                    Snackbar.make(view, "No Apps Selected!", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        searchView = findViewById(R.id.searchView);
        backButton = findViewById(R.id.btnBack);
        titleText = findViewById(R.id.appTitle);
        clearText = findViewById(R.id.clear);
        searchButton = findViewById(R.id.btnSearch);
        appBarLayout = findViewById(R.id.linearAppBar);
        searchBarLayout = findViewById(R.id.linearSearchView);
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress);
        loadingText = findViewById(R.id.tv_loading);
        selectedAppsText = findViewById(R.id.tv_selectedApps);
        versionText =  findViewById(R.id.tv_AppVersion);
        drawerLayout =  findViewById(R.id.drawer);
        menuButton =    findViewById(R.id.nav_menu);
        navigationView =  findViewById(R.id.nv);

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);


        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same value is used in onBackPressed, so the menu button and the back key act
                // on the same drawer.
                // The layout must hold a drawer at this gravity, or a tap on the menu button
                // throws.
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // Acts only in the search state, the same test as the first branch of onBackPressed. It
        // restores the app bar and empties the query. In any other state the tap does nothing.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (appBarLayout.getVisibility() == View.INVISIBLE && searchBarLayout.getVisibility() == View.VISIBLE) {
                    appBarLayout.setVisibility(View.VISIBLE);
                    searchBarLayout.setVisibility(View.INVISIBLE);
                    searchView.setQuery(null, false);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Suppose no ad has loaded when this branch runs. The search bar opens directly
                // and clickCount stays at 2, so every later tap comes back here until an ad has
                // been shown and closed.
                if (clickCount==2){
                    // Same pattern as the share button: the search bar opens either now or from
                    // the onAdClosed callback, never through the counting branch.
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else{
                        if (appBarLayout.getVisibility() == View.VISIBLE && searchBarLayout.getVisibility() == View.INVISIBLE) {
                            appBarLayout.setVisibility(View.INVISIBLE);
                            searchBarLayout.setVisibility(View.VISIBLE);
                            searchView.setIconified(false);
                        }
                    }
                    interstitialAd.setAdListener(new AdListener(){
                                          @Override
                                          public void onAdClosed() {
                                              interstitialAd.loadAd(new AdRequest.Builder().build());
                                              if (appBarLayout.getVisibility() == View.VISIBLE && searchBarLayout.getVisibility() == View.INVISIBLE) {
                                                  appBarLayout.setVisibility(View.INVISIBLE);
                                                  searchBarLayout.setVisibility(View.VISIBLE);
                                                  searchView.setIconified(false);
                                              }
                                              clickCount = 0;
                                          }
                                      }
                    );
                }else{
                    clickCount++;
                    // The visibility test means the search bar opens only from the app-bar state.
                    // A tap while it is already open only raises the count.
                    if (appBarLayout.getVisibility() == View.VISIBLE && searchBarLayout.getVisibility() == View.INVISIBLE) {
                        appBarLayout.setVisibility(View.INVISIBLE);
                        searchBarLayout.setVisibility(View.VISIBLE);
                        searchView.setIconified(false);
                    }
                }

            }
        });
        // Opened in private mode. The SORTBY and ORDERBY keys are written by the save action of
        // the sort dialog, and the defaults "name" and "ascending" apply until the first save.
        preferences=this.getSharedPreferences("EASYUNINSTALLER",MODE_PRIVATE);
        sortKey=preferences.getString("SORTBY","name").toLowerCase().trim();
        sortOrder=preferences.getString("ORDERBY","ascending").toLowerCase().trim();


        // Toggles the tapped app. Its selected flag flips, only that row is redrawn through
        // notifyItemChanged, the package name is added to or removed from SelectedApps, and the
        // count text is rewritten. Example: with 3 of 40 selected, tapping an unselected row shows
        // "4 out of 40 apps selected".
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(appList.get(position).selected) {
                    appList.get(position).selected = false;
                    appAdapter.notifyItemChanged(position);
                    SelectedApps.removeSelectedName(appList.get(position).packageName);
                    Log.d("aaa", "onClick: item removed, size:" + SelectedApps.getSelectedCount());
                    selectedAppsText.setText(SelectedApps.getSelectedCount() + " out of " + totalAppCount + " apps selected");
                }
                else {
                    appList.get(position).selected = true;
                    appAdapter.notifyItemChanged(position);
                    SelectedApps.addSelectedName(appList.get(position).packageName);
                    Log.d("aaa", "onClick: item added, size:" + SelectedApps.getSelectedCount());
                    selectedAppsText.setText(SelectedApps.getSelectedCount() + " out of " + totalAppCount + " apps selected");
                }
            }
        }));

        // The "Apps" argument is the only one doInBackground acts on. Any other string gives null,
        // and no list would be shown.
        new AppLoadTask().execute("Apps");

        // One Typeface is built from the assets and shared by the title and the drawer header.
        Typeface titleFont = Typeface.createFromAsset(getAssets(), "font/" + lobsterFontName);
        titleText.setTypeface(titleFont);
        // Header 0 of navigationView must contain R.id.nav_headerText, or setTypeface below throws.
        TextView headerText = navigationView.getHeaderView(0).findViewById(R.id.nav_headerText);
        headerText.setTypeface(titleFont);

        versionText.setText("App Version: 2.0");
        // Clears SelectedApps and also resets the flag on every AppInfo, so rows and selection
        // stay in step. notifyDataSetChanged is used because any row may change, and the text then
        // reads "0 out of N apps selected".
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (SelectedApps.getSelectedCount()>0){
                    SelectedApps.clearSelected();
                    for (AppInfo app: appList)
                    {
                        app.selected = false;
                    }
                    appAdapter.notifyDataSetChanged();
                    selectedAppsText.setText(SelectedApps.getSelectedCount()+" out of "+totalAppCount+" apps selected");
                    Toast.makeText(MainActivity.this, "Selection removed!", Toast.LENGTH_SHORT).show();
                }else {
                    Snackbar.make(view, "No Apps Selected!", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // The ad unit id comes from a string resource. The first ad is requested here, and each
        // later one is requested from an onAdClosed callback after an ad has been shown.
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialID));

        interstitialAd.loadAd(new AdRequest.Builder().build());

        // A new instance starts with nothing in SelectedApps, which matches the false flag given
        // to every AppInfo at load.
        SelectedApps.clearSelected();

        // The text field and close icon of the SearchView are internal child views, found by id,
        // so they can be recoloured for a dark bar.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        final ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(Color.WHITE);
        // The hint is passed as HTML font markup so it shows in the lighter grey #CCCCCC instead
        // of the default hint colour.
        searchView.setQueryHint(Html.fromHtml("<font color = #CCCCCC>" +
                getResources().getString(R.string.hintSearchview) + "</font>"));
        // When the search opens, the close icon is shown only if a query is already present.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String query = searchView.getQuery().toString();
                closeButton.setVisibility(query.isEmpty()? View.GONE:View.VISIBLE);
            }
        });

        // Returning false from onQueryTextSubmit leaves submit handling to the SearchView's
        // default behaviour. Filtering happens on every change, not on submit.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                return false;
            }

            @Override
            public  boolean onQueryTextChange(String newText)
            {
                closeButton.setVisibility(newText.isEmpty()? View.GONE:View.VISIBLE);
                Log.d("ggg", "onQueryTextChange: "+newText);
                try
                {
                    // Each keystroke filters the current adapter. Before the first load appAdapter
                    // is null, and the catch below absorbs that.
                    MainActivity.appAdapter.getFilter().filter(newText);
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

    }

    /**
     * Inner AsyncTask, so it can reach the progress views of the activity. onPreExecute and
     * onPostExecute run on the UI thread, and doInBackground reads the package list off it.
     */
    public final class AppLoadTask extends AsyncTask<String,Void,List<AppInfo>> {



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar and loading text are shown only if the bar is currently hidden.
            // showAppList hides both again once the list arrives.
            if (MainActivity.this.progressBar.getVisibility() == View.GONE&& !MainActivity.this.progressBar.isShown()) {
                MainActivity.this.progressBar.setVisibility(View.VISIBLE);
                MainActivity.this.loadingText.setVisibility(View.VISIBLE);

            }

        }

        @Override
        protected List<AppInfo> doInBackground(final String... strings) {
            if (strings[0].equals("Apps")) {
                return loadInstalledApps();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final List<AppInfo> apps) {
            super.onPostExecute(apps);
            // null comes back only for an argument other than "Apps". In that case the progress
            // views stay visible.
            if (apps != null) {
                MainActivity.this.showAppList(MainActivity.this, apps);
            }
        }

    }

    /**
     * Static and given the activity explicitly. It stores the list, hides the progress views, and
     * sorts in place before the adapter is built, so the first drawn order already follows the
     * saved sortKey and sortOrder.
     */
    private static void showAppList(final MainActivity actContext, final List<AppInfo> apps) {
        MainActivity.appList = apps;

        if (actContext.progressBar.getVisibility() == View.VISIBLE) {
            actContext.progressBar.setVisibility(View.GONE);
            actContext.loadingText.setVisibility(View.GONE);
        }

        switch(sortKey)
        {
            case "name":
            {
                actContext.sortByName(sortOrder);
                break;
            }
            case "size":
            {
                actContext.sortBySize(sortOrder);
                break;
            }
            case "date":
            {
                actContext.sortByDate(sortOrder);
                break;
            }
        }
        // A new adapter each time, placed in the static field so the search filter and later
        // notifyDataSetChanged calls reach this instance.
        MainActivity.appAdapter = new AppsAdapter(actContext, MainActivity.appList,false); //create the adapter
        actContext.recyclerView.setAdapter(MainActivity.appAdapter); //Dispatch i.e. display the data
        final LinearLayoutManager layoutManager = new LinearLayoutManager(actContext); //create layout manager for RecyclerView
        actContext.recyclerView.setLayoutManager(layoutManager); //set layout manager for RecyclerView
        actContext.recyclerView.setItemAnimator(new DefaultItemAnimator()); //using default animator for RecyclerView's animation
        // Counted after sorting, which does not change the size. It is the total shown beside the
        // selected count.
        totalAppCount = MainActivity.appList.size(); //Get total number of listed apps
        actContext.selectedAppsText.setText(SelectedApps.getSelectedCount() + " out of " + totalAppCount + " apps selected"); //Show the selection count
    }

    /**
     * Sorts appList in place, ignoring case. Example: ascending puts "apple" before "Banana",
     * although a case-sensitive compareTo would put "Banana" first. Descending swaps the two
     * arguments.
     */
    private void sortByName(final String order) {
        Collections.sort(MainActivity.appList, (app1, app2) -> {
            if (order.equals("ascending")) {
                return app1.label.compareToIgnoreCase(app2.label);
            }
            else if (order.equals("descending")) {
                return app2.label.compareToIgnoreCase(app1.label);
            }
            return 0;
        });
    }

    /**
     * Compares the byte lengths stored in size during load. Example: 5,000,000 against 12,000,000
     * puts the 5,000,000 app first in ascending order and last in descending order.
     */
    final void sortBySize(final String order) {
        Collections.sort(MainActivity.appList, (app1, app2) -> {
            if (order.equals("ascending")) {
                return Long.valueOf(app1.size).compareTo(app2.size);
            }
            else if (order.equals("descending")) {
                return Long.valueOf(app2.size).compareTo(app1.size);
            }
            return 0;
        });
    }

    /**
     * Compares the long date values. Ascending puts the smaller value first, and descending swaps
     * the arguments.
     */
    final void sortByDate(final String order) {
        Collections.sort(MainActivity.appList, (app1, app2) -> {
            if (order.equals("ascending")) {
                return Long.valueOf(app1.date).compareTo(app2.date);
            }
            else if (order.equals("descending")) {
                return Long.valueOf(app2.date).compareTo(app1.date);
            }
            return 0;
        });
    }

/**
 * Builds a content URI for the APK at publicSourceDir of each selected package and sends them all
 * in one ACTION_SEND_MULTIPLE intent. A package that is no longer installed throws
 * NameNotFoundException, is logged and skipped, so the URI list can be shorter than the selection.
 */
private void shareToIntent() {
        Toast.makeText(this, "Choose your option to share Apps....", Toast.LENGTH_LONG).show();

        Intent sharingIntent;

        ArrayList<Uri> appFiles = new ArrayList<>();
        ArrayList<String> selectedApps = SelectedApps.getSelectedNames();
        if (!selectedApps.isEmpty())
        {
            for (String appName :selectedApps)
            {

                try
                {
                    ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(appName, 0);

                    // FileProvider.getUriForFile needs this authority to match a provider declared
                    // in the manifest, with paths that cover the APK location. Otherwise it throws
                    // IllegalArgumentException.
                    appFiles.add(FileProvider.getUriForFile(MainActivity.this,
                            "com.braritia.shareapps.blueappsender.apkextractor.easyshareapps.provider",
                            new File(applicationInfo.publicSourceDir)));

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }

            sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // A broad application MIME type lets any app that accepts application files appear in
            // the chooser.
            sharingIntent.setType("application/*");
            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,appFiles);

            // Request code 0 is the value onActivityResult checks. The chooser has no title.
            startActivityForResult(Intent.createChooser(sharingIntent, null),0);

        }
        else
        {
            Toast.makeText(MainActivity.this, "Select Some Files", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only request code 0 is recognised, and it is only logged. resultCode and data are not read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == 0)
        {
            Log.d("ddd", "onActivityResult: sharing..");
        }

    }


    /**
     * Field initializers run before a constructor body, so progressDialog already exists when the
     * constructor sets its message. Because the dialog is not cancelable, the user cannot dismiss
     * it while the copy runs on the background thread.
     */
    public final class ExtractTask extends AsyncTask<String, Void, String> {

        ExtractTask()
        {
            progressDialog.setMessage("Extracting... please wait.");
            progressDialog.setCancelable(false);
        }
        ProgressDialog progressDialog=new ProgressDialog(MainActivity.this);

        @Override
        protected String doInBackground(String... strings) {

            // Only "Extraction" starts the copy. Any other argument returns null, and
            // onPostExecute then just dismisses the dialog.
            if (strings[0].equals("Extraction")) {
                Log.d("ddd", "doInBackground: ");
                return copyApksToStorage();
            }
            Log.d("ddd", "doInBackground:2 ");
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // null means either an argument other than "Extraction" or an empty selection, and
            // nothing further is shown. "Extracted" has no regex metacharacters, so matches here
            // behaves like equals. Any other result, in practice "Error", shows the error toast.
            if (value != null) {
                if (value.matches("Extracted")) {

                    // Same pattern as the share button: the completed dialog shows either now or
                    // from the onAdClosed callback.
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else{
                        showCompletedDialog(MainActivity.this);
                    }

                    interstitialAd.setAdListener(new AdListener(){
                                          @Override
                                          public void onAdClosed() {
                                              super.onAdClosed();
                                              interstitialAd.loadAd(new AdRequest.Builder().build());
                                              showCompletedDialog(MainActivity.this);
                                          }
                                      }
                    );

                } else {
                    Toast.makeText(MainActivity.this, "Error.. Try again", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Static and given the activity. Because the dialog is not cancelable, only its buttons close
     * it: OK just dismisses, and SHOW dismisses and opens SavedApkActivity.
     */
    private static void showCompletedDialog(MainActivity mainActivity ) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mainActivity).create();
        alertDialog.setTitle("Completed!");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("APKs are saved to local path: root/EasyShareAPKs");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "SHOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                mainActivity.startActivity(new Intent(mainActivity, SavedApkActivity.class));
            }
        });

        alertDialog.show();
    }

    /**
     * Runs on the ExtractTask background thread. Each selected package's sourceDir APK is copied
     * to the EasyShareAPKs folder on external storage as packageName.apk. The result is
     * "Extracted", "Error", or null when nothing is selected.
     */
    private String copyApksToStorage() {
        String value = null;
        InputStream in = null;
        OutputStream out = null;

        ArrayList<String> selectedApps = SelectedApps.getSelectedNames();
        if (!selectedApps.isEmpty()) {
            for (String packageName : selectedApps) {
                try {
                    ApplicationInfo appInfo = MainActivity.this.getPackageManager().getApplicationInfo(packageName, 0);
                    final String sourceDir = appInfo.sourceDir;
                    final File sourceFile = new File(sourceDir);
                    // Rebuilt for every package. After the first pass isDirectory is true, so
                    // mkdirs is not called again.
                    final File fileDir = new File(Environment.getExternalStorageDirectory() + "/EasyShareAPKs");
                    if (fileDir.isDirectory() || fileDir.mkdirs()) {
                        final File targetFile = new File(Environment.getExternalStorageDirectory() + "/EasyShareAPKs/", appInfo.packageName + ".apk");
                        // An existing file with the same name is reused. FileOutputStream
                        // truncates it on open, so an earlier copy is replaced, not appended to.
                        if (targetFile.exists() || targetFile.createNewFile()) {

                            in = new FileInputStream(sourceFile);
                            out = new FileOutputStream(targetFile);

                            byte[] buffer = new byte[1024];
                            int read;
                            // read returns -1 at the end of the file, which ends the loop.
                            // Example: a 2,500-byte APK is read as 1024, 1024 and 452 bytes, so
                            // there are three writes before -1.
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            in.close();

                            out.close();

                            System.out.println("File copied.");
                            // Once a package has failed, value stays "Error" for the whole batch, so
                            // a later copy does not report success over it. A directory or file that
                            // cannot be created returns "Error" at once, and the remaining
                            // packages are not copied.
                            if (!"Error".equals(value)) {
                                value = "Extracted";
                            }
                        } else {
                            return "Error";
                        }
                    } else {
                        return "Error";
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    value = "Error";
                    // The loop closes the streams only after a whole copy, so a failed copy
                    // closes them here.
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                    // runs on a background thread, so the toast goes to the UI thread
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "Error!", Toast.LENGTH_SHORT).show());
                } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    nameNotFoundException.printStackTrace();
                    value = "Error";
                }
            }

        } else {
            // Toasts need the UI thread, and this method runs in the background. The method then
            // returns null.
            runOnUiThread(() -> Toast.makeText(MainActivity.this, "Select Some Files", Toast.LENGTH_SHORT).show());
        }
        return value;
    }

    /**
     * Callers treat false as a prompt to request the permission, with code 11 for extraction and
     * 22 for the saved screen. onRequestPermissionsResult then continues the matching action.
     */
    private boolean hasStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Log.i("fff", "Permission is DONE");
                return true;
            } else {
                Log.i("fff", "Permission needed");
                return false;
            }
        } else {//permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }

    /**
     * Runs on the AppLoadTask background thread and also assigns the static appList. Example: a
     * preinstalled app that has received an update is listed, a preinstalled app that has not is
     * skipped, and a user-installed app is listed.
     */
    private List<AppInfo> loadInstalledApps()
    {
        appList = new ArrayList<>();

        final List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);

        for (final ApplicationInfo applicationInfo : packages)
        {
            // A non-zero result of the bit test means FLAG_UPDATED_SYSTEM_APP is set.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0)
            {
                Log.d("sss","system app:: "+applicationInfo.packageName);
                final String label = getPackageManager().getApplicationLabel(applicationInfo).toString();
                Log.d("aaa", "appname " + getPackageManager().getApplicationLabel(applicationInfo));
                final AppInfo appInfo = new AppInfo(label,
                        applicationInfo.packageName,
                        applicationInfo.loadIcon(getPackageManager()),
                        new File(applicationInfo.sourceDir).lastModified());
                appInfo.selected = false;
                // size is the byte length of the APK file, the value sortBySize compares.
                appInfo.size = new File(applicationInfo.publicSourceDir).length();
                try {
                    // If the package cannot be found, versionName keeps the value the AppInfo
                    // constructor gave it, and the app is still added.
                    appInfo.versionName = getPackageManager().getPackageInfo(applicationInfo.packageName, 0).versionName;

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                appList.add(appInfo);


            }
            else if ((applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0)
            {
                // system apps that were not updated are skipped
            }
            else
            {
                final String label = getPackageManager().getApplicationLabel(applicationInfo).toString();
                Log.d("aaa", "appname " + getPackageManager().getApplicationLabel(applicationInfo));
                final AppInfo appInfo = new AppInfo(label,
                        applicationInfo.packageName,
                        applicationInfo.loadIcon(getPackageManager()),
                        new File(applicationInfo.sourceDir).lastModified());
                appInfo.selected = false;
                appInfo.size = new File(applicationInfo.publicSourceDir).length();

                try {
                    appInfo.versionName = getPackageManager().getPackageInfo(applicationInfo.packageName, 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                appList.add(appInfo);

            }
        }

        return appList;
    }

    /**
     * Handled in priority order: close the search bar, then close the drawer, then ask before
     * exiting. super.onBackPressed is never called, so the activity ends only through finish() on
     * YES. NO has a null listener and just closes the dialog.
     */
    @Override
    public void onBackPressed()
    {
        if (appBarLayout.getVisibility() == View.INVISIBLE && searchBarLayout.getVisibility() == View.VISIBLE)
        {
            appBarLayout.setVisibility(View.VISIBLE);
            searchBarLayout.setVisibility(View.INVISIBLE);
            searchView.setQuery(null, false);
        }
        else {
            int gravity = GravityCompat.START;
            final boolean drawerOpen = drawerLayout.isDrawerOpen(gravity);

            if (drawerOpen)
            {
                drawerLayout.closeDrawer(gravity);
            }
            else
            {
                new AlertDialog.Builder(MainActivity.this).setTitle("Exit?").setMessage("Do you want to exit the app?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).setNegativeButton("NO", null).setIcon(R.drawable.exit).show();
            }
        }

    }

    /**
     * Returning true lets the inflated menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Handled items return false, so the drawer does not mark them as selected. Ids not listed
     * fall to default and return true. Share and privacy break out of the switch to the
     * closeDrawers call at the end.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default:
            {
                return true;
            }
            case R.id.menu_feedback:
            {

                drawerLayout.closeDrawers();

                // The market scheme opens the store listing for this app's package in an app that
                // handles that scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.braritia.shareapps.blueappsender.apkextractor.easyshareapps"));
                startActivity(intent);
                return false;
            }
            case R.id.menu_sort:
            {

                drawerLayout.closeDrawers();
                // A dialog with no title and no cancel on outside touch. Its radio buttons are
                // first checked to match the current sortKey and sortOrder.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog);
                dialog.setCancelable(false);
                final RadioGroup sortGroup = dialog.findViewById(R.id.radioGroup1);
                final RadioGroup orderGroup = dialog.findViewById(R.id.radioGroup2);
                final TextView saveButton = dialog.findViewById(R.id.button_save);
                final TextView cancelButton = dialog.findViewById(R.id.button_cancel);
                final RadioButton nameButton = sortGroup.findViewById(R.id.gButtonName);
                final RadioButton sizeButton = sortGroup.findViewById(R.id.gButtonSize);
                final RadioButton dateButton = sortGroup.findViewById(R.id.gButtonDate);
                final RadioButton orderAscending = orderGroup.findViewById(R.id.gButtonAscending);
                final RadioButton orderDescending = orderGroup.findViewById(R.id.gButtonDescending);
                // A sortKey or sortOrder that matches no case leaves that group with no button
                // checked.
                switch(MainActivity.sortKey)
                {
                    case "name":
                    {
                        nameButton.setChecked(true);
                        break;
                    }
                    case "size":
                    {
                        sizeButton.setChecked(true);
                        break;
                    }
                    case "date":
                    {
                        dateButton.setChecked(true);
                        break;
                    }
                }
                switch(MainActivity.sortOrder)
                {
                    case "ascending":
                    {
                        orderAscending.setChecked(true);
                        break;
                    }
                    case "descending":
                    {
                        orderDescending.setChecked(true);
                        break;
                    }
                }
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Same pattern as the share button. The onAdClosed callback repeats the whole
                        // save, so changes here must be made in both places.
                        if (interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }else{
                            // The sort key and order come from the label text of the checked radio
                            // buttons, lower-cased and trimmed. The labels must therefore read
                            // name, size or date and ascending or descending, in any case, to
                            // match the switch and the comparators.
                            final int sortId = sortGroup.getCheckedRadioButtonId();
                            Log.d("iii", "onClick: id: " + sortId);
                            final int orderId = orderGroup.getCheckedRadioButtonId();
                            final RadioButton sortButton = sortGroup.findViewById(sortId);
                            final RadioButton orderButton = orderGroup.findViewById(orderId);
                            MainActivity.sortKey = sortButton.getText().toString().toLowerCase().trim();
                            MainActivity.sortOrder = orderButton.getText().toString().toLowerCase().trim();
                            switch(MainActivity.sortKey)
                            {
                                case "name":
                                {
                                    MainActivity.this.sortByName(MainActivity.sortOrder);
                                    Toast.makeText(MainActivity.this, "Sorted By Name in " + sortOrder, Toast.LENGTH_LONG).show();
                                    break;
                                }
                                case "size":
                                {
                                    MainActivity.this.sortBySize(MainActivity.sortOrder);
                                    Toast.makeText(MainActivity.this, "Sorted By Size in " + sortOrder, Toast.LENGTH_LONG).show();
                                    break;
                                }
                                case "date":
                                {
                                    MainActivity.this.sortByDate(MainActivity.sortOrder);
                                    Toast.makeText(MainActivity.this, "Sorted By Date in " + sortOrder, Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }
                            // apply writes the preferences asynchronously. onCreate reads SORTBY
                            // and ORDERBY back on the next start.
                            preferencesEditor= MainActivity.this.preferences.edit();
                            preferencesEditor.putString("SORTBY", sortKey);
                            preferencesEditor.putString("ORDERBY", sortOrder);
                            preferencesEditor.apply();
                            dialog.dismiss();
                            // The list was reordered in place, so notifying the existing adapter
                            // is enough to redraw it in the new order.
                            appAdapter.notifyDataSetChanged();
                        }
                        interstitialAd.setAdListener(new AdListener(){
                                              @Override
                                              public void onAdClosed() {
                                                  interstitialAd.loadAd(new AdRequest.Builder().build());

                                                  final int sortId = sortGroup.getCheckedRadioButtonId();
                                                  Log.d("iii", "onClick: id: " + sortId);
                                                  final int orderId = orderGroup.getCheckedRadioButtonId();
                                                  final RadioButton sortButton = sortGroup.findViewById(sortId);
                                                  final RadioButton orderButton = orderGroup.findViewById(orderId);
                                                  MainActivity.sortKey = sortButton.getText().toString().toLowerCase().trim();
                                                  MainActivity.sortOrder = orderButton.getText().toString().toLowerCase().trim();
                                                  switch(MainActivity.sortKey)
                                                  {
                                                      case "name":
                                                      {
                                                          MainActivity.this.sortByName(MainActivity.sortOrder);
                                                          Toast.makeText(MainActivity.this, "Sorted By Name in " + sortOrder, Toast.LENGTH_LONG).show();
                                                          break;
                                                      }
                                                      case "size":
                                                      {
                                                          MainActivity.this.sortBySize(MainActivity.sortOrder);
                                                          Toast.makeText(MainActivity.this, "Sorted By Size in " + sortOrder, Toast.LENGTH_LONG).show();
                                                          break;
                                                      }
                                                      case "date":
                                                      {
                                                          MainActivity.this.sortByDate(MainActivity.sortOrder);
                                                          Toast.makeText(MainActivity.this, "Sorted By Date in " + sortOrder, Toast.LENGTH_LONG).show();
                                                          break;
                                                      }
                                                  }
                                                  preferencesEditor= MainActivity.this.preferences.edit();
                                                  preferencesEditor.putString("SORTBY", sortKey);
                                                  preferencesEditor.putString("ORDERBY", sortOrder);
                                                  preferencesEditor.apply();
                                                  dialog.dismiss();
                                                  appAdapter.notifyDataSetChanged();
                                              }
                                          }
                        );
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return false;
            }
            case R.id.menu_extract:
            {
                // With the permission granted and at least one app selected, ExtractTask starts.
                // Without the permission it is requested with code 11, and the result handler
                // repeats these checks.
                drawerLayout.closeDrawers();
                if (hasStoragePermission()) {
                    if (SelectedApps.getSelectedCount()>0){
                        new ExtractTask().execute("Extraction");
                    }else{
                        Snackbar.make(drawerLayout, "No Apps Selected!", Snackbar.LENGTH_SHORT).show();
                    }

                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                }

                return false;
            }
            case R.id.menu_saved:
            {
                drawerLayout.closeDrawers();
                // Without the permission the request uses code 22, and the result handler then
                // runs the same ad-or-open flow.
                if (hasStoragePermission()) {
                    // Same pattern as the share button: SavedApkActivity opens either now or from
                    // the onAdClosed callback.
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else{
                        Intent intent=new Intent(MainActivity.this, SavedApkActivity.class);
                        startActivity(intent);
                    }

                    interstitialAd.setAdListener(new AdListener(){
                                          @Override
                                          public void onAdClosed() {
                                              super.onAdClosed();
                                              interstitialAd.loadAd(new AdRequest.Builder().build());
                                              Intent intent=new Intent(MainActivity.this, SavedApkActivity.class);
                                              startActivity(intent);
                                          }
                                      }
                    );


                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                }

                return false;
            }
            case R.id.menu_share:
            {

                // Shares a plain-text link to the store listing through a chooser titled "Share
                // via". It then breaks out to close the drawers.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.braritia.shareapps.blueappsender.apkextractor.easyshareapps");
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                Toast.makeText(MainActivity.this, "Sharing ....", Toast.LENGTH_SHORT).show();

                break;
            }
            case R.id.menu_privacy:
            {
                // Any exception from startActivity, such as no app able to open the link, is
                // caught and logged, so the tap does nothing.
                try
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://privacy-policy.example/home"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }
        // Reached only by the share and privacy cases. All other cases return earlier.
        MainActivity.this.drawerLayout.closeDrawers();
        return false;
    }

    /**
     * grantResults is empty when the request is interrupted, so the length check comes before
     * reading the first entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is the one passed to requestPermissions: 11 for extraction, 22 for the saved
        // screen.
        switch (requestCode) {
            case 11:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The selection is checked again because it can change while the permission dialog
                // is open.
                if (SelectedApps.getSelectedCount()>0){
                    new ExtractTask().execute("Extraction");
                }else{
                    Snackbar.make(drawerLayout, "No Apps Selected!", Snackbar.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(MainActivity.this, "Permission is required to save APKs", Toast.LENGTH_SHORT).show();
            }
            break;

            case 22:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs only after a grant with code 22, and repeats the ad-or-open flow of the
                    // saved-files drawer item.
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else{
                        Intent intent=new Intent(MainActivity.this, SavedApkActivity.class);
                        startActivity(intent);
                    }
                    interstitialAd.setAdListener(new AdListener(){
                                          @Override
                                          public void onAdClosed() {
                                              super.onAdClosed();
                                              interstitialAd.loadAd(new AdRequest.Builder().build());
                                              Intent intent=new Intent(MainActivity.this, SavedApkActivity.class);
                                              startActivity(intent);
                                          }
                                      }
                    );

                } else {
                    Toast.makeText(MainActivity.this, "Permission is required to see saved files", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new AdRequest is built and passed to adView.loadAd on every resume, so each return to
        // this screen repeats the call.
        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

    }

}
