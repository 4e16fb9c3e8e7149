package com.dorrinix.ppmobile.util;

/**
 * One row of the navigation drawer: an item with icon, title and an optional counter text (such as
 * the filters "ON" marker), or, from the empty constructor, a header row between groups.
 */
public class DrawerModel {

    public final int icon;
    public final String title;
    public final String counter;
    public final boolean isHeader;

    public DrawerModel() {
        this(0, null, null, true);
    }

    public DrawerModel(int icon, String title, String counter) {
        this(icon, title, counter, false);
    }

    private DrawerModel(int icon, String title, String counter, boolean isHeader) {
        this.icon = icon;
        this.title = title;
        this.counter = counter;
        this.isHeader = isHeader;
    }
}
