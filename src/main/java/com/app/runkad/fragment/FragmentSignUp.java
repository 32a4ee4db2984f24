/*
 * One form serves both sign-up and profile editing. initComponent fixes the mode from whether a
 * session exists; in edit mode it fills the fields from the stored user, makes the password
 * optional, relabels the button and hides the sign-in link. requestSubmit validates the fields,
 * then calls updateUser with the stored user's id or signUp, with one shared listener. On success
 * the returned user replaces the session; editing closes the activity, and signing up asks
 * ActivityAuth to check the login.
 */
package com.app.runkad.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.runkad.R;
import com.app.runkad.activity.ActivityAuth;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespUser;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.User;
import com.app.runkad.model.param.ParamUser;
import com.app.runkad.model.type.AuthPage;
import com.app.runkad.utils.ViewAnimation;

/**
 * Signs a new user up, or edits the profile when a user is already signed in.
 */
public class FragmentSignUp extends Fragment {

    private View rootView;
    private EditText etName, etTeam, etEmail, etPassword;
    private Button btnSubmit;
    /**
     * Set once when the view is built, so a later login or logout does not switch the form's mode.
     */
    private boolean edit;

    public static FragmentSignUp instance() {
        return new FragmentSignUp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        initComponent();
        return rootView;
    }

    private void initComponent() {
        edit = DataApp.global().isLogin();
        ((ActivityAuth) getActivity()).setToolbarTitle(edit ? R.string.edit_profile : R.string.sign_up);
        etName = rootView.findViewById(R.id.et_name);
        etTeam = rootView.findViewById(R.id.et_team);
        etEmail = rootView.findViewById(R.id.et_email);
        etPassword = rootView.findViewById(R.id.et_password);
        btnSubmit = rootView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(v -> requestSubmit());
        View btnSignIn = rootView.findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(v -> ((ActivityAuth) getActivity()).showFragment(AuthPage.SIGN_IN.name()));
        if (edit) {
            User user = DataApp.global().getUser();
            etName.setText(user.name);
            etTeam.setText(user.team);
            etEmail.setText(user.email);
            etPassword.setHint(R.string.hint_password_keep);
            btnSubmit.setText(R.string.save);
            btnSignIn.setVisibility(View.GONE);
        }
    }

    private void requestSubmit() {
        ParamUser param = new ParamUser(etEmail.getText().toString().trim(), etPassword.getText().toString());
        param.name = etName.getText().toString().trim();
        param.team = etTeam.getText().toString().trim();
        // Name and email are always required, the password only when signing up. An edit with a
        // blank password passes, a sign-up with a blank password shows fill_all_fields, and team
        // may be blank in both modes.
        if (TextUtils.isEmpty(param.name) || TextUtils.isEmpty(param.email) || (!edit && TextUtils.isEmpty(param.password))) {
            showBanner(getString(R.string.fill_all_fields));
            return;
        }
        // Hidden but keeping its space until onFinish, which blocks repeat submits.
        btnSubmit.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.banner_top).setVisibility(View.GONE);
        // One listener serves both calls; its edit check picks the success path.
        RequestListener<RespUser> listener = new RequestListener<RespUser>() {
            @Override
            public void onSuccess(RespUser resp) {
                DataApp.global().setUser(resp.data);
                // Editing closes the activity back to the previous screen; sign-up hands control
                // to checkLogin.
                if (edit) getActivity().finish();
                else ((ActivityAuth) getActivity()).checkLogin();
            }

            @Override
            public void onFailed(String messages) {
                showBanner(messages);
            }

            @Override
            public void onFinish() {
                btnSubmit.setVisibility(View.VISIBLE);
            }
        };
        if (edit) {
            // The id comes from the stored session as a string, so 42 becomes "42"; edit mode
            // implies that a user is signed in.
            param.id = DataApp.global().getUser().id.toString();
            new Request(getActivity()).updateUser(param, listener);
        } else {
            new Request(getActivity()).signUp(param, listener);
        }
    }

    private void showBanner(String message) {
        View bannerTop = rootView.findViewById(R.id.banner_top);
        bannerTop.setBackgroundColor(getResources().getColor(R.color.error));
        ((TextView) rootView.findViewById(R.id.tv_message_banner)).setText(message);
        ViewAnimation.expand(bannerTop);
    }
}
