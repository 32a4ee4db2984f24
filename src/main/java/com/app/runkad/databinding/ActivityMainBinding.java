/*
 * Holds typed references to the seven required views of the main layout. inflate inflates the
 * layout and passes its root to bind, which looks up each view by id and builds the object, or
 * throws when any view is absent. Callers use getRoot as the screen's content and reach the views
 * through the public fields.
 */
package com.app.runkad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.app.runkad.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/** View binding of layout activity_main, in the form the view-binding generator gives. */
public final class ActivityMainBinding {
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final AppBarLayout appbarLayout;
    @NonNull
    public final Button btRunning;
    @NonNull
    public final LinearLayout lytBar;
    @NonNull
    public final LinearLayout lytBarContent;
    @NonNull
    public final BottomNavigationView navigation;
    @NonNull
    public final TextView title;
    @NonNull
    public final FrameLayout toolbarMenuNotif;

    /**
     * Private, so only bind creates instances, and only after every view has been found; no field
     * is ever null.
     */
    private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbarLayout,
            @NonNull Button btRunning, @NonNull LinearLayout lytBar, @NonNull LinearLayout lytBarContent,
            @NonNull BottomNavigationView navigation, @NonNull TextView title, @NonNull FrameLayout toolbarMenuNotif) {
        this.rootView = rootView;
        this.appbarLayout = appbarLayout;
        this.btRunning = btRunning;
        this.lytBar = lytBar;
        this.lytBarContent = lytBarContent;
        this.navigation = navigation;
        this.title = title;
        this.toolbarMenuNotif = toolbarMenuNotif;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the caller must add
        // getRoot to a window or parent itself.
        return bind(inflater.inflate(R.layout.activity_main, null, false));
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before its lookup, so when a break leaves this block id holds the
        // first absent view's id. Checks run in field order, so that first absent view is the one
        // reported.
        missingId:
        {
            id = R.id.appbar_layout;
            AppBarLayout appbarLayout = rootView.findViewById(id);
            if (appbarLayout == null) break missingId;
            id = R.id.bt_running;
            Button btRunning = rootView.findViewById(id);
            if (btRunning == null) break missingId;
            id = R.id.lyt_bar;
            LinearLayout lytBar = rootView.findViewById(id);
            if (lytBar == null) break missingId;
            id = R.id.lyt_bar_content;
            LinearLayout lytBarContent = rootView.findViewById(id);
            if (lytBarContent == null) break missingId;
            id = R.id.navigation;
            BottomNavigationView navigation = rootView.findViewById(id);
            if (navigation == null) break missingId;
            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) break missingId;
            id = R.id.toolbar_menu_notif;
            FrameLayout toolbarMenuNotif = rootView.findViewById(id);
            if (toolbarMenuNotif == null) break missingId;
            // The cast assumes the layout's root is a CoordinatorLayout; any other root type
            // throws ClassCastException here.
            return new ActivityMainBinding((CoordinatorLayout) rootView, appbarLayout, btRunning, lytBar,
                    lytBarContent, navigation, title, toolbarMenuNotif);
        }
        // Reached only through a break. getResourceName gives the name in package:type/entry form,
        // so a missing bt_running yields a message ending in id/bt_running.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
