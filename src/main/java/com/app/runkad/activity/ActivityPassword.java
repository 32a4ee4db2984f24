/*
 * Hosts the password recovery flow, showing the forgot or reset fragment chosen by the PAGE extra,
 * which holds a PasswordPage name. Close goes back to the sign-in page of the auth screen as a
 * fresh task, and the shown fragment sets the header through setToolbarTitle.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.runkad.R;
import com.app.runkad.data.DataApp;
import com.app.runkad.fragment.FragmentPasswordForgot;
import com.app.runkad.fragment.FragmentPasswordReset;
import com.app.runkad.model.type.AuthPage;
import com.app.runkad.model.type.PasswordPage;
import com.app.runkad.utils.Tools;

public class ActivityPassword extends AppCompatActivity {

	public static void navigate(Activity activity, PasswordPage page) {
		Intent i = new Intent(activity, ActivityPassword.class);
		// The enum is passed by name and matched case-insensitively in showFragment.
		i.putExtra("PAGE", page.name());
		activity.startActivity(i);
	}

	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);

		initComponent();

		showFragment(getIntent().getStringExtra("PAGE"));

		Tools.RTLMode(getWindow());
	}

	private void initComponent() {
		DataApp.global().setTempEmail("");
		title = findViewById(R.id.title);

		findViewById(R.id.btn_close).setOnClickListener(v -> {
			Intent intent = new Intent(ActivityPassword.this, ActivityAuth.class);
			intent.putExtra("PAGE", AuthPage.SIGN_IN.name());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		});
	}

	public void showFragment(String page) {
		// Any page other than RESET, including a null one, shows the forgot fragment.
		Fragment fragment = FragmentPasswordForgot.instance();

		if(page != null && page.equalsIgnoreCase(PasswordPage.RESET.name())) {
			fragment = FragmentPasswordReset.instance();
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		transaction.replace(R.id.frame_container, fragment);
		// Allowing state loss lets the swap commit even after the activity state has been saved.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Takes a string resource id, not text.
	 */
	public void setToolbarTitle(int title){
		this.title.setText(title);
	}

}
