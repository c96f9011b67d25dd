/*
 * Holds one drawer row: a section id, a title to show and an optional icon, where null means no
 * icon is drawn.
 */
package io.valralor.android.dev.drawer;

import android.graphics.drawable.Drawable;

public class DrawerMenuItem {

    public long id;
    public String title;
    public Drawable icon;
    public boolean enabled;

    public DrawerMenuItem(long id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
