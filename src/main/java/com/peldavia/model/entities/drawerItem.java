/*
 * Navigation drawer entry pairing a title and icon resource with a view. The constructor tags the
 * view with the title, and clickView fires that view's click listener as if it were tapped.
 */
package com.peldavia.model.entities;

import android.widget.ImageView;

public class drawerItem {
    public String mTitle;
    public int  mIcon;
     ImageView onClickView;
    public drawerItem(String title, int icon, ImageView onClickView) {
        super();
        this.mTitle = title;
        this.mIcon = icon;
        this.onClickView = onClickView;
        // A null onClickView throws NullPointerException here, during construction.
        onClickView.setTag(title);
    }

    public void clickView() {
        onClickView.performClick();
    }
}
