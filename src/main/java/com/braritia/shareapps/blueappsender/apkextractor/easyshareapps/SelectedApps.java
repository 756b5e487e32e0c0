/*
 * Keeps one static, app-wide list of selected package names that other classes read and change
 * through static methods, including AppsAdapter's filter.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import java.util.ArrayList;

public final class SelectedApps  {

    static ArrayList<String> selectedNames = new ArrayList<>();
    static int selectedCount = 0;


    /**
     * Returns the live list itself, so changes made through it change the shared selection.
     */
    public static ArrayList<String> getSelectedNames() {
        return selectedNames;
    }

    public static void setSelectedName(int index,String packageName) {
        // ArrayList.set throws for an index outside 0 to size-1, so callers must pass a position
        // the list already has.
        SelectedApps.selectedNames.set(index,packageName);
    }

    public static void addSelectedName(String packageName) {
        // Duplicates are not checked, so adding a name twice stores it twice.
        SelectedApps.selectedNames.add(packageName);
    }

    public static int getSelectedCount() {
        // The count comes from the list size, not from the selectedCount field.
        return selectedNames.size();
    }

    public static void removeSelectedName(String packageName){
        // List.remove(Object) removes only the first equal name.
        SelectedApps.selectedNames.remove(packageName);
    }

    public static void clearSelected(){
        SelectedApps.selectedNames.clear();
    }





}
