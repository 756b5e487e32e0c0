/*
 * Orders AppInfo entries by their size in bytes: "ascending" puts the smallest first and
 * "descending" the largest first. Any other order string makes every pair equal, so the stable
 * Collections.sort keeps the current order.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import java.util.Comparator;

final class SizeComparator implements Comparator<AppInfo> {
    final AppsAdapter adapter;
    final String order;

    SizeComparator(AppsAdapter adapter, String order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public int compare(AppInfo c1, AppInfo c2) {

        if (order.equals("ascending")) {

            return Long.valueOf(c1.size).compareTo(c2.size);


        } else if (order.equals("descending")) {
            return Long.valueOf(c2.size).compareTo(c1.size);
        }

        return 0;
    }
}
