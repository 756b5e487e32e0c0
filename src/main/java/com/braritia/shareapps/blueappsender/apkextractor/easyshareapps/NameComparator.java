package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import java.util.Comparator;

/**
 * Orders by label, ignoring case. order must be exactly "ascending" or "descending". Any other
 * value makes all items compare equal, so the sort keeps the current order.
 */
final class NameComparator implements Comparator {
    final AppsAdapter adapter;
    final String order;

    NameComparator(AppsAdapter adapter, String order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        AppInfo c1 = (AppInfo) obj;
        AppInfo c2 = (AppInfo) obj2;

        if (order.equals("ascending")) {

            return c1.label.compareToIgnoreCase(c2.label);


        } else if (order.equals("descending")) {
            return c2.label.compareToIgnoreCase(c1.label);
        }

        return 0;
    }
}
