/*
 * Last step of the password flow. The form is filled with the email saved earlier as the temp
 * email, the user adds the reset code and a new password, and requestResetPassword sends them with
 * userResetPassword. A top banner reports the outcome in the success or error color, and on
 * success the host's close button is clicked after one second. The submit button is hidden while
 * the request runs and shown again in onFinish.
 */
package com.app.runkad.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.runkad.R;
import com.app.runkad.activity.ActivityPassword;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.Resp;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.param.ParamResetPass;
import com.app.runkad.utils.ViewAnimation;

/**
 * Password flow step where the user sends the reset code and a new password, then goes to sign-in.
 */
public class FragmentPasswordReset extends Fragment {

    private View rootView;
    private EditText etEmail, etCode, etPassword;
    private Button btnSubmit;

    public static FragmentPasswordReset instance() {
        return new FragmentPasswordReset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_password_reset, container, false);
        initComponent();
        return rootView;
    }

    private void initComponent() {
        ((ActivityPassword) getActivity()).setToolbarTitle(R.string.title_fragment_reset);
        etEmail = rootView.findViewById(R.id.et_email);
        etCode = rootView.findViewById(R.id.et_code);
        etPassword = rootView.findViewById(R.id.et_password);
        btnSubmit = rootView.findViewById(R.id.btn_submit);
        // Blank when no temp email was stored, since that getter defaults to an empty string.
        etEmail.setText(DataApp.global().getTempEmail());
        btnSubmit.setOnClickListener(v -> requestResetPassword());
    }

    private void requestResetPassword() {
        ParamResetPass param = new ParamResetPass();
        param.email = etEmail.getText().toString().trim();
        param.reset_code = etCode.getText().toString().trim();
        // The email and code are trimmed but the password is kept as typed, so leading or trailing
        // spaces stay part of it.
        param.new_password = etPassword.getText().toString();
        // An email of only spaces trims to empty and fails this check, so no request is sent.
        if (TextUtils.isEmpty(param.email) || TextUtils.isEmpty(param.reset_code) || TextUtils.isEmpty(param.new_password)) {
            showBanner(false, getString(R.string.fill_all_fields));
            return;
        }
        // INVISIBLE keeps the button's space in the layout and stops repeat taps until onFinish
        // restores it.
        btnSubmit.setVisibility(View.INVISIBLE);
        // Hides any banner left from an earlier attempt before the new outcome arrives.
        rootView.findViewById(R.id.banner_top).setVisibility(View.GONE);
        new Request(getActivity()).userResetPassword(param, new RequestListener<Resp>() {
            @Override
            public void onSuccess(Resp resp) {
                showBanner(true, getString(R.string.reset_success));
                // Leaves the success banner readable, then goes to sign-in as the close button does.
                new Handler(getActivity().getMainLooper()).postDelayed(() -> {
                    getActivity().findViewById(R.id.btn_close).performClick();
                }, 1000);
            }

            @Override
            public void onFailed(String messages) {
                showBanner(false, messages);
            }

            @Override
            public void onFinish() {
                // Runs after either result, so the button comes back in both cases.
                btnSubmit.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showBanner(boolean success, String message) {
        View bannerTop = rootView.findViewById(R.id.banner_top);
        bannerTop.setBackgroundColor(getResources().getColor(success ? R.color.success : R.color.error));
        ((TextView) rootView.findViewById(R.id.tv_message_banner)).setText(message);
        ViewAnimation.expand(bannerTop);
    }
}
