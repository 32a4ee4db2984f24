/*
 * Holds five int values for a menu entry (title, parent, image, strip and frame) together with a
 * Fragment, all set once by the constructor in that order and left public.
 */
package com.app.runkad.model.view;

import androidx.fragment.app.Fragment;

public class MenuView {

    public int title;
    public int parent;
    public int image;
    public int strip;
    public int frame;
    public Fragment fragment;

    public MenuView(int title, int parent, int image, int strip, int frame, Fragment fragment) {
        this.title = title;
        this.parent = parent;
        this.image = image;
        this.strip = strip;
        this.frame = frame;
        this.fragment = fragment;
    }

}
