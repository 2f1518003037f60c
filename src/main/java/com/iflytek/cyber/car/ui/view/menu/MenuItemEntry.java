/*
 * Holds one menu row's icon resource id and title, which ContextualMenu's adapter puts into the
 * row's image and text views.
 */
package com.iflytek.cyber.car.ui.view.menu;

public class MenuItemEntry {
    public int iconRes;
    public String title;

    public MenuItemEntry(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }
}
