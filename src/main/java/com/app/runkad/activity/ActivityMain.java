/*
 * Main screen that keeps four tab fragments in one container and switches between them by hiding
 * and showing, so each tab keeps its state, driven by the bottom navigation. selectedFragment
 * names the visible tab and must be set before displayFragment runs, since every switch hides it;
 * onCreate sets it from restored fragments or defaults to home. The screen also slides a bar along
 * with the collapsing app bar, confirms before a run without a challenge, shows an
 * unread-notification marker on each resume, sends a logged-out user to the splash screen, and
 * exits only on a second back press within two seconds. After creation it requests notification
 * permission and shows the terms once on first launch.
 */
package com.app.runkad.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.runkad.R;
import com.app.runkad.data.DataApp;
import com.app.runkad.databinding.ActivityMainBinding;
import com.app.runkad.fragment.FragmentChallenge;
import com.app.runkad.fragment.FragmentHome;
import com.app.runkad.fragment.FragmentLeaderboard;
import com.app.runkad.fragment.FragmentMe;
import com.app.runkad.utils.PermissionUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.badge.BadgeDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityMain extends AppCompatActivity {

    /**
     * Static, so it is shared across instances: true from onStart until onDestroy.
     */
    static boolean active = false;

    private ActivityMainBinding binding;
    // tracking double tap back button
    private long exitTime = 0;
    /**
     * Unread-notification marker toggled by refreshBadge.
     */
    private View read;
    private BadgeDrawable badgeNotif;
    private FragmentManager fm;
    private Fragment fragmentHome, fragmentChallenge, fragmentLeaderboard,fragmentMe, selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // A new main screen loads every tab anyway, so a pending refresh is moot.
        DataApp.pref().setRefreshData(false);

        initComponent();

        // A recreated screen keeps the tab that was shown, already picked in initComponent.
        if (selectedFragment == null) {
            selectedFragment = fragmentHome;
            // Home is already the shown tab here, so this call mainly sets the header title.
            displayFragment(R.id.nav_home, getString(R.string.menu_home));
        }

        prepareAds();
    }

    private void initComponent() {
        read = findViewById(R.id.read);
        fm = getSupportFragmentManager();
        fragmentHome = FragmentHome.instance();
        fragmentChallenge = FragmentChallenge.instance();
        fragmentLeaderboard = FragmentLeaderboard.instance();
        fragmentMe = FragmentMe.instance();
        // Home is added visible and the others hidden; displayFragment relies on exactly one being
        // shown, tracked by selectedFragment. When the screen is recreated the fragment manager has
        // restored them, hidden or shown as they were, so those are used instead.
        if (fm.findFragmentByTag("Home") == null) {
            fm.beginTransaction().add(R.id.frame_layout, fragmentHome, "Home").commit();
            fm.beginTransaction().add(R.id.frame_layout, fragmentChallenge, "Challenge").hide(fragmentChallenge).commit();
            fm.beginTransaction().add(R.id.frame_layout, fragmentLeaderboard, "Leaderboard").hide(fragmentLeaderboard).commit();
            fm.beginTransaction().add(R.id.frame_layout, fragmentMe, "Me").hide(fragmentMe).commit();
        } else {
            fragmentHome = fm.findFragmentByTag("Home");
            fragmentChallenge = fm.findFragmentByTag("Challenge");
            fragmentLeaderboard = fm.findFragmentByTag("Leaderboard");
            fragmentMe = fm.findFragmentByTag("Me");
            // Takes whichever restored fragment is not hidden; if several were shown, the last one
            // in the manager's list wins.
            for (Fragment f : fm.getFragments()) if (!f.isHidden()) selectedFragment = f;
        }

        // Returning true marks the tapped item as selected; its menu title becomes the header
        // text.
        binding.navigation.setOnItemSelectedListener(item -> {
            displayFragment(item.getItemId(), item.getTitle().toString());
            return true;
        });

        binding.appbarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            int offset = Math.abs(verticalOffset);
            int range = appBarLayout.getTotalScrollRange();
            int heightMax = binding.lytBarContent.getHeight();
            // Guards the division below when the app bar has nothing to scroll.
            if(range <= 0) return;
            // The bar moves in proportion to the collapse: offset 60 of range 120 with content
            // height 80 gives a translation of 40.
            int translationY = offset * heightMax / range;
            binding.lytBar.setTranslationY(translationY);
        });

        binding.btRunning.setOnClickListener(v -> startRunningConfirmation());
        binding.toolbarMenuNotif.setOnClickListener(v -> ActivityNotification.navigate(this));
    }

    private void startRunningConfirmation(){
        new AlertDialog.Builder(this)
        .setTitle("Run Without Challenge")
        .setMessage("Are you sure continue running without challenge?")
        .setNeutralButton("SEE CHALLENGE", (dialog, which) -> {
            displayFragment(R.id.nav_challenge, "Challenge");
            // displayFragment does not touch the navigation bar, so the Challenge item is checked
            // here to keep it in step.
            binding.navigation.getMenu().findItem(R.id.nav_challenge).setChecked(true);
        })
        .setPositiveButton("CONTINUE", (dialog, which) -> {
            dialog.dismiss();
            ActivityRunning.navigate(this);
        })
        .setCancelable(true)
        .show();
    }

    /**
     * An id matching no tab leaves the fragments as they are but still changes the title.
     */
    public void displayFragment(int id, String title) {
        if (id == R.id.nav_home) {
            fm.beginTransaction().hide(selectedFragment).show(fragmentHome).commit();
            selectedFragment = fragmentHome;
        } else if (id == R.id.nav_challenge) {
            fm.beginTransaction().hide(selectedFragment).show(fragmentChallenge).commit();
            selectedFragment = fragmentChallenge;
        }else if (id == R.id.nav_leaderboard) {
            fm.beginTransaction().hide(selectedFragment).show(fragmentLeaderboard).commit();
            selectedFragment = fragmentLeaderboard;
        }  else if (id == R.id.nav_me) {
            fm.beginTransaction().hide(selectedFragment).show(fragmentMe).commit();
            selectedFragment = fragmentMe;
        }
        binding.title.setText(title);
    }

    public void setTitle(String title) {
        binding.title.setText(title);
    }

    private void refreshBadge() {
        // Queried from the database on every resume so the marker reflects notifications read
        // elsewhere.
        int new_notif_count = DataApp.dao().getNotificationUnreadCount();
        read.setVisibility(new_notif_count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //check if user already logged in or not
        if (!DataApp.global().isLogin()) {
            Intent intent = new Intent(this, ActivitySplash.class);
            // Clearing the task leaves the splash screen as the only activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        refreshBadge();
    }

    @Override
    protected void onPostResume() {
        // The tabs resume in here and reload if a saved run set the refresh flag.
        super.onPostResume();
        // Cleared only after super so the tabs have read the flag first.
        DataApp.pref().setRefreshData(false);
    }

    @Override
    public void onBackPressed() {
        doExitApp();
    }

    public void doExitApp() {
        // The first press, or one more than 2000 ms after the last, only shows a toast and records
        // the time; presses at 10000 and 11500 ms differ by 1500, so the second finishes.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, R.string.press_again_exit_app, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private void prepareAds() {
    }

    public void showInterstitialAd() {
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }

    // check permission in running time method
    /////////////////////////////////////////////////////////////////////////////

    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION };

    /**
     * Request code passed with the permission request and with the direct result call below.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        PermissionUtil.checkAndRequestNotification(this);
        // The flag is cleared right after opening the terms, so they show only on the first
        // launch.
        if(DataApp.pref().isFirstLaunch()){
            ActivityText.navigateTerm(this);
            DataApp.pref().setFirstLaunch(false);
        }
    }

    /**
     * Returns an empty list when every required permission is already granted.
     */
    public List<String> getMissingPermission() {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : REQUIRED_SDK_PERMISSIONS) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }

    public void checkPermissions() {
        List<String> missingPermissions = getMissingPermission();
        if (!missingPermissions.isEmpty()) {
            // Request the missing permissions
            String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
            // Only the permissions still missing are requested.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            // @param grantResults int[] // PERMISSION_GRANTED : 0 / PERMISSION_DENIED : -1
            int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
            // With nothing missing, a result of all PERMISSION_GRANTED is handed to
            // onRequestPermissionsResult without showing a prompt.
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            // Pass permission checks
            onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS, grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
