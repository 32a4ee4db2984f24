/*
 * Sign-in form. requestSignIn checks that the email and password are filled, sends them through
 * Request.signIn, and on success stores the returned user as the session before asking
 * ActivityAuth to check the login. Errors, whether local or from the server, appear in a top
 * banner, and the submit button is hidden while the request runs. Links lead to the
 * forgot-password flow and to the sign-up page.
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
import com.app.runkad.activity.ActivityPassword;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespUser;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.param.ParamUser;
import com.app.runkad.model.type.AuthPage;
import com.app.runkad.model.type.PasswordPage;
import com.app.runkad.utils.ViewAnimation;

public class FragmentSignIn extends Fragment {

    private View rootView;
    private EditText etEmail, etPassword;
    private Button btnSubmit;

    public static FragmentSignIn instance() {
        return new FragmentSignIn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        initComponent();
        return rootView;
    }

    private void initComponent() {
        ((ActivityAuth) getActivity()).setToolbarTitle(R.string.sign_in);
        etEmail = rootView.findViewById(R.id.et_email);
        etPassword = rootView.findViewById(R.id.et_password);
        btnSubmit = rootView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(v -> requestSignIn());
        rootView.findViewById(R.id.btn_forgot).setOnClickListener(v -> ActivityPassword.navigate(getActivity(), PasswordPage.FORGOT));
        // Switches fragments by the enum constant's name, here "SIGN_UP".
        rootView.findViewById(R.id.btn_sign_up).setOnClickListener(v -> ((ActivityAuth) getActivity()).showFragment(AuthPage.SIGN_UP.name()));
    }

    private void requestSignIn() {
        // The email is trimmed; the password is sent as typed.
        ParamUser param = new ParamUser(etEmail.getText().toString().trim(), etPassword.getText().toString());
        // Both fields must be non-empty, the email after trimming; otherwise only the banner shows
        // and no request goes out.
        if (TextUtils.isEmpty(param.email) || TextUtils.isEmpty(param.password)) {
            showBanner(getString(R.string.fill_all_fields));
            return;
        }
        // Hidden but keeping its space, which blocks a second submit until onFinish.
        btnSubmit.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.banner_top).setVisibility(View.GONE);
        new Request(getActivity()).signIn(param, new RequestListener<RespUser>() {
            @Override
            public void onSuccess(RespUser resp) {
                // Saved before checkLogin, so the session is in place when the host checks it.
                DataApp.global().setUser(resp.data);
                ((ActivityAuth) getActivity()).checkLogin();
            }

            @Override
            public void onFailed(String messages) {
                showBanner(messages);
            }

            @Override
            public void onFinish() {
                // onFinish follows either result, so the button also returns after a failure.
                btnSubmit.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showBanner(String message) {
        View bannerTop = rootView.findViewById(R.id.banner_top);
        // Always the error color; this banner only carries failures here.
        bannerTop.setBackgroundColor(getResources().getColor(R.color.error));
        ((TextView) rootView.findViewById(R.id.tv_message_banner)).setText(message);
        ViewAnimation.expand(bannerTop);
    }
}
