/*
 * One drawer entry: its title, the fragment it opens (null for logout), a padding flag and a
 * logout flag.
 */
package com.galsarix.payday.ui;

import android.support.v4.app.Fragment;

public class PaydayMenuItem {
    public String title;
    public Fragment fragment;

    public boolean padding;
    public boolean logout = false;

    public PaydayMenuItem(Fragment fragment, String title, boolean padding) {
        this.fragment = fragment;
        this.title = title;
        this.padding = padding;
    }
}
