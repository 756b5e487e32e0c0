/*
 * Orders AppInfo entries by their date field: "ascending" puts the earliest first and "descending"
 * the latest first. Any other order string makes every pair equal, so the stable Collections.sort
 * keeps the current order.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import java.util.Comparator;

final class DateComparator implements Comparator<AppInfo> {
    final AppsAdapter adapter;
    final String order;

    DateComparator(AppsAdapter adapter, String order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public int compare(AppInfo c1, AppInfo c2) {

        if (order.equals("ascending")) {
            return Long.valueOf(c1.date).compareTo(c2.date);
        } else if (order.equals("descending")) {
            return Long.valueOf(c2.date).compareTo(c1.date);
        }

        return 0;
    }
}
