/*
 * Orders AppInfo entries by label, ignoring case: "ascending" gives A to Z and "descending" gives
 * Z to A. Any other order string makes every pair equal, so the stable Collections.sort leaves the
 * order unchanged.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import java.util.Comparator;

final class NameComparator implements Comparator<AppInfo> {
    final AppsAdapter adapter;
    final String order;

    NameComparator(AppsAdapter adapter, String order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public int compare(AppInfo c1, AppInfo c2) {

        if (order.equals("ascending")) {

            return c1.label.compareToIgnoreCase(c2.label);


        } else if (order.equals("descending")) {
            return c2.label.compareToIgnoreCase(c1.label);
        }

        return 0;
    }
}
