/*
 * Shows the profile and settings tab. When logged in it shows the user's name, email and avatar;
 * when logged out it shows the app name and logo. It also shows the build version, buttons that
 * open other screens, a vibration switch tied to a preference, and logout behind a confirmation.
 * initComponent runs from onCreateView and again from every onResume. Each run finds the views
 * again, sets the listeners again and redraws the session state, so changes made on other screens
 * show up on return.
 */
package com.app.runkad.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.app.runkad.R;
import com.app.runkad.activity.ActivityAuth;
import com.app.runkad.activity.ActivityGallery;
import com.app.runkad.activity.ActivityHistory;
import com.app.runkad.activity.ActivityReport;
import com.app.runkad.activity.ActivitySplash;
import com.app.runkad.activity.ActivityStrava;
import com.app.runkad.activity.ActivityText;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.User;
import com.app.runkad.model.type.AuthPage;
import com.app.runkad.utils.Tools;
import com.app.runkad.utils.ViewAnimation;

public class FragmentMe extends Fragment {

    private View rootView;
    private TextView name;
    private TextView email;
    private ImageView image;
    private View lytEditProfile;
    private View lytLogout;

    public static FragmentMe instance() {
        return new FragmentMe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        initComponent();
        return rootView;
    }

    private void initComponent() {
        name = rootView.findViewById(R.id.name);
        email = rootView.findViewById(R.id.email);
        image = rootView.findViewById(R.id.image);

        ((TextView) rootView.findViewById(R.id.build_version)).setText(Tools.getVersionName(getActivity()));
        lytEditProfile = rootView.findViewById(R.id.lyt_edit_profile);
        lytLogout = rootView.findViewById(R.id.lyt_logout);

        rootView.findViewById(R.id.button_logout).setOnClickListener(v -> showDialogLogout());
        // Opens the current user's history with challenge id -1, the same no-filter value the
        // leaderboard uses.
        rootView.findViewById(R.id.button_activity).setOnClickListener(view -> ActivityHistory.navigate(getActivity(), DataApp.global().getUser().id, -1L));
        rootView.findViewById(R.id.button_report).setOnClickListener(view -> ActivityReport.navigate(getActivity()));
        rootView.findViewById(R.id.button_gallery).setOnClickListener(view -> ActivityGallery.navigate(getActivity()));
        rootView.findViewById(R.id.button_edit).setOnClickListener(v -> ActivityAuth.navigateEdit(getActivity(), AuthPage.SIGN_UP));
        rootView.findViewById(R.id.button_about).setOnClickListener(v -> ActivityText.navigateAbout(getActivity()));
        rootView.findViewById(R.id.button_term).setOnClickListener(v -> ActivityText.navigateTerm(getActivity()));
        rootView.findViewById(R.id.button_strava).setOnClickListener(v -> ActivityStrava.navigate(getActivity()));
        ((CompoundButton) rootView.findViewById(R.id.switch_vibration)).setChecked(DataApp.pref().getVibration());
        rootView.findViewById(R.id.switch_vibration).setOnClickListener(v -> toggleVibrate(true));

        validateUserSession();
        // The banner is hidden on every init, so a message left from earlier does not remain after
        // resume.
        showHideBanner(false, false, null);
        toggleVibrate(false);
    }

    private void showDialogLogout() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.confirmation);
        dialog.setMessage(R.string.logout_confirmation_text);
        dialog.setNegativeButton(R.string.CANCEL, null);
        dialog.setPositiveButton(R.string.YES, (dialogInterface, i) -> {
            // Session data is cleared first. The banner and validateUserSession then update this
            // screen before the splash screen starts.
            DataApp.global().logout();
            showHideBanner(true, true, getString(R.string.logout_success));
            validateUserSession();
            Intent intent = new Intent(getActivity(), ActivitySplash.class);
            // NEW_TASK together with CLEAR_TASK starts the splash screen in place of the existing
            // task, so Back cannot reach screens opened while logged in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public void validateUserSession() {
        boolean is_login = DataApp.global().isLogin();
        User user = DataApp.global().getUser();
        lytEditProfile.setVisibility(is_login ? View.VISIBLE : View.GONE);
        lytLogout.setVisibility(is_login ? View.VISIBLE : View.GONE);
        email.setVisibility(is_login ? View.VISIBLE : View.GONE);
        // user is dereferenced only on the logged-in branches, so a missing user while logged out
        // does not reach user.name here.
        name.setText(is_login ? user.name : getString(R.string.app_name));
        if(is_login) {
            Tools.displayImageCircle(getActivity(), image, user.image);
            email.setText(user.email);
        } else {
            image.setImageResource(R.drawable.logo);
        }
    }

    private void showHideBanner(boolean show, boolean success, String message) {
        View banner_top = rootView.findViewById(R.id.banner_top);
        TextView tv_message_banner = rootView.findViewById(R.id.tv_message_banner);
        // The colour is set even when hiding, so the next show starts with the right success or
        // error colour.
        banner_top.setBackgroundColor(getContext().getResources().getColor(success ? R.color.success : R.color.error));
        if (show) {
            tv_message_banner.setText(message);
            ViewAnimation.expandAndCollapse(banner_top);
        } else {
            // An already-GONE banner goes through collapse. A visible one is hidden at once, with
            // no animation.
            if (banner_top.getVisibility() == View.GONE) {
                ViewAnimation.collapse(banner_top);
            } else {
                banner_top.setVisibility(View.GONE);
            }
        }
    }

    public void toggleVibrate(boolean fromButton) {
        // Only a button click writes the preference. The call with false made from initComponent
        // changes nothing.
        if(fromButton) {
            DataApp.pref().setVibration(!DataApp.pref().getVibration());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows the first onCreateView, so initComponent runs twice when the tab
        // first appears.
        initComponent();
    }
}
