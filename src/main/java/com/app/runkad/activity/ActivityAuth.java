/*
 * Hosts either the sign-in or the sign-up fragment in one container, chosen from the "PAGE" extra
 * that navigate or navigateEdit put on the launching intent. navigateEdit also sets "EDIT", which
 * stops checkLogin from sending an already logged-in user on to ActivityMain. onCreate reads that
 * flag before checkLogin, then sets up the views and swaps in the chosen fragment.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.runkad.R;
import com.app.runkad.data.DataApp;
import com.app.runkad.fragment.FragmentSignIn;
import com.app.runkad.fragment.FragmentSignUp;
import com.app.runkad.model.type.AuthPage;
import com.app.runkad.utils.Tools;

public class ActivityAuth extends AppCompatActivity {

    private TextView title;
    private boolean editMode;

    public static void navigate(Activity activity, AuthPage page) {
        Intent intent = new Intent(activity, ActivityAuth.class);
        intent.putExtra("PAGE", page.name());
        activity.startActivity(intent);
    }

    public static void navigateEdit(Activity activity, AuthPage page) {
        Intent intent = new Intent(activity, ActivityAuth.class);
        intent.putExtra("PAGE", page.name());
        intent.putExtra("EDIT", true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // Must be read before checkLogin, because the field starts false and an edit request from
        // a logged-in user would otherwise be redirected.
        editMode = getIntent().getBooleanExtra("EDIT", false);
        checkLogin();
        initComponent();
        showFragment(getIntent().getStringExtra("PAGE"));
        Tools.RTLMode(getWindow());
    }

    public void checkLogin() {
        if(DataApp.global().isLogin() && !editMode) {
            startActivity(new Intent(this, ActivityMain.class));
            finish();
        }
    }

    private void initComponent() {
        title = findViewById(R.id.title);
        findViewById(R.id.btn_close).setVisibility(View.GONE);
    }

    public void showFragment(String pageName) {
        // Sign-up is the default: a null, unknown or non-SIGN_IN name all land here, while
        // "sign_in" in any case selects sign-in.
        Fragment page = FragmentSignUp.instance();
        if(pageName != null && pageName.equalsIgnoreCase(AuthPage.SIGN_IN.name())) {
            page = FragmentSignIn.instance();
        }
        FragmentTransaction fragmentTransition = getSupportFragmentManager().beginTransaction();
        fragmentTransition.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransition.replace(R.id.frame_container, page);
        // Commits even if the activity state has already been saved, accepting that the swap can
        // be lost on restore rather than throwing.
        fragmentTransition.commitAllowingStateLoss();
    }

    /**
     * The int is a string resource id, passed to TextView.setText(int).
     */
    public void setToolbarTitle(int title) {
        this.title.setText(title);
    }

}
