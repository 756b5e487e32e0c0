/*
 * Holds one app's data for the lists: label, package name, icon, date in milliseconds, size in
 * bytes, version name, and a selection flag that changes how its row looks.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import android.graphics.drawable.Drawable;

public final class AppInfo {
    String label;
    String packageName;
    Drawable icon;
    long date;
    long size;
    boolean selected;
    String versionName;


    // Constructor
    public AppInfo() {
    }

    public AppInfo(String label, String packageName, Drawable icon, long date) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
        this.date = date;
    }


}
