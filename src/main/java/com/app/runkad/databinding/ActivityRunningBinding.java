/*
 * Holds typed references to the thirteen required views of the running layout, among them the two
 * action buttons, the stat text views and the type row. inflate builds the layout without a parent
 * and hands its root to bind. bind checks each id in turn and either returns a binding with every
 * field filled or throws, naming the first view it could not find. getRoot gives the FrameLayout
 * to place on screen.
 */
package com.app.runkad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.runkad.R;
import com.google.android.material.card.MaterialCardView;

/**
 * View binding for layout activity_running, in the form the view-binding generator gives.
 */
public final class ActivityRunningBinding {
    /**
     * Kept private; callers reach the root only through getRoot.
     */
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final Button btnPrimary;
    @NonNull
    public final Button btnSecondary;
    @NonNull
    public final TextView calories;
    @NonNull
    public final MaterialCardView cardInfo;
    @NonNull
    public final TextView challenge;
    @NonNull
    public final TextView distance;
    @NonNull
    public final TextView duration;
    @NonNull
    public final LinearLayout lytType;
    @NonNull
    public final TextView speed;
    @NonNull
    public final TextView step;
    @NonNull
    public final TextView toolbarMenuClose;
    @NonNull
    public final TextView toolbarMenuHome;
    @NonNull
    public final TextView type;

    /**
     * Private, so every instance comes from bind with all thirteen views present, and no field
     * ever holds null.
     */
    private ActivityRunningBinding(@NonNull FrameLayout rootView, @NonNull Button btnPrimary,
            @NonNull Button btnSecondary, @NonNull TextView calories, @NonNull MaterialCardView cardInfo,
            @NonNull TextView challenge, @NonNull TextView distance, @NonNull TextView duration,
            @NonNull LinearLayout lytType, @NonNull TextView speed, @NonNull TextView step,
            @NonNull TextView toolbarMenuClose, @NonNull TextView toolbarMenuHome, @NonNull TextView type) {
        this.rootView = rootView;
        this.btnPrimary = btnPrimary;
        this.btnSecondary = btnSecondary;
        this.calories = calories;
        this.cardInfo = cardInfo;
        this.challenge = challenge;
        this.distance = distance;
        this.duration = duration;
        this.lytType = lytType;
        this.speed = speed;
        this.step = step;
        this.toolbarMenuClose = toolbarMenuClose;
        this.toolbarMenuHome = toolbarMenuHome;
        this.type = type;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRunningBinding inflate(@NonNull LayoutInflater inflater) {
        // The null parent and the false flag leave the view tree unattached, so the caller must
        // place getRoot itself.
        return bind(inflater.inflate(R.layout.activity_running, null, false));
    }

    @NonNull
    public static ActivityRunningBinding bind(@NonNull View rootView) {
        int id;
        // A break out of this labelled block skips the return, and id still holds the last id
        // tried, which is the one whose lookup gave null.
        missingId:
        {
            // The order here decides which view is reported: if btn_secondary and step are both
            // absent, the error names btn_secondary because it is checked first.
            id = R.id.btn_primary;
            Button btnPrimary = rootView.findViewById(id);
            if (btnPrimary == null) break missingId;
            id = R.id.btn_secondary;
            Button btnSecondary = rootView.findViewById(id);
            if (btnSecondary == null) break missingId;
            id = R.id.calories;
            TextView calories = rootView.findViewById(id);
            if (calories == null) break missingId;
            id = R.id.card_info;
            MaterialCardView cardInfo = rootView.findViewById(id);
            if (cardInfo == null) break missingId;
            id = R.id.challenge;
            TextView challenge = rootView.findViewById(id);
            if (challenge == null) break missingId;
            id = R.id.distance;
            TextView distance = rootView.findViewById(id);
            if (distance == null) break missingId;
            id = R.id.duration;
            TextView duration = rootView.findViewById(id);
            if (duration == null) break missingId;
            id = R.id.lyt_type;
            LinearLayout lytType = rootView.findViewById(id);
            if (lytType == null) break missingId;
            id = R.id.speed;
            TextView speed = rootView.findViewById(id);
            if (speed == null) break missingId;
            id = R.id.step;
            TextView step = rootView.findViewById(id);
            if (step == null) break missingId;
            id = R.id.toolbar_menu_close;
            TextView toolbarMenuClose = rootView.findViewById(id);
            if (toolbarMenuClose == null) break missingId;
            id = R.id.toolbar_menu_home;
            TextView toolbarMenuHome = rootView.findViewById(id);
            if (toolbarMenuHome == null) break missingId;
            id = R.id.type;
            // type is the last check, so passing it means all thirteen views were found.
            TextView type = rootView.findViewById(id);
            if (type == null) break missingId;
            // The cast assumes the root of activity_running is a FrameLayout; any other root type
            // fails here with ClassCastException.
            return new ActivityRunningBinding((FrameLayout) rootView, btnPrimary, btnSecondary, calories,
                    cardInfo, challenge, distance, duration, lytType, speed, step, toolbarMenuClose,
                    toolbarMenuHome, type);
        }
        // Only reached after a break; the message is the fixed prefix plus the name in
        // package:type/entry form, such as one ending in id/calories.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
