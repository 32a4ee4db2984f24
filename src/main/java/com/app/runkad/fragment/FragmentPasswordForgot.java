/*
 * Handles the first step of password reset inside ActivityPassword: the user enters an email,
 * submits a forgot-password request, and sees the outcome in a banner. While the request runs, the
 * submit button is hidden, and onFinish brings it back. On success the email is kept in DataApp,
 * and one second later the host switches to the RESET page. The reset link jumps straight to that
 * page without any request.
 */
package com.app.runkad.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.app.runkad.model.type.PasswordPage;
import com.app.runkad.utils.ViewAnimation;

public class FragmentPasswordForgot extends Fragment {

    private View rootView;
    private EditText etEmail;
    private Button btnSubmit;

    public static FragmentPasswordForgot instance() {
        return new FragmentPasswordForgot();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_password_forgot, container, false);
        initComponent();
        return rootView;
    }

    private void initComponent() {
        ((ActivityPassword) getActivity()).setToolbarTitle(R.string.title_fragment_forgot);

        etEmail = rootView.findViewById(R.id.et_email);
        btnSubmit = rootView.findViewById(R.id.btn_submit);

        rootView.findViewById(R.id.button_reset_password).setOnClickListener(v -> goToReset());
        btnSubmit.setOnClickListener(v -> delayAndRequest());

        showHideBanner(false, false, null);
    }

    private void delayAndRequest() {
        // INVISIBLE keeps the button's space in the layout but blocks a second submit until
        // onFinish restores it.
        btnSubmit.setVisibility(View.INVISIBLE);
        showHideBanner(false, false, null);
        // The request goes out 250 ms after the tap, once the previous banner has been hidden.
        new Handler(getActivity().getMainLooper()).postDelayed(() -> {
            requestForgotPassword();
        }, 250);
    }

    private void requestForgotPassword() {
        // The email is sent exactly as typed, with no check on this side.
        String email = etEmail.getText().toString();

        Request request = new Request(getActivity());
        request.userForgotPassword(email, new RequestListener<Resp>() {
            @Override
            public void onFinish() {
                // onFinish is the only place here that makes the submit button visible again.
                btnSubmit.setVisibility(View.VISIBLE);
                super.onFinish();
            }

            @Override
            public void onFailed(String messages) {
                showHideBanner(true, false, messages);
                super.onFailed(messages);
            }

            @Override
            public void onSuccess(Resp resp) {
                showHideBanner(true, true, getString(R.string.forgot_success));
                // The email is stored before the page switch so that it remains available after
                // this fragment is replaced.
                DataApp.global().setTempEmail(email);
                new Handler(getActivity().getMainLooper()).postDelayed(() -> {
                    // The switch runs one second after the success banner appears, and only if the
                    // fragment is still attached by then.
                    if (isAdded()) goToReset();
                }, 1000);
                super.onSuccess(resp);
            }
        });
    }

    private void goToReset() {
        ((ActivityPassword) getActivity()).showFragment(PasswordPage.RESET.name());
    }

    private void showHideBanner(boolean show, boolean success, String message) {
        View banner_top = rootView.findViewById(R.id.banner_top);
        TextView tv_message_banner = rootView.findViewById(R.id.tv_message_banner);
        banner_top.setBackgroundColor(getContext().getResources().getColor(success ? R.color.success : R.color.error));
        if (show) {
            tv_message_banner.setText(message);
            // Unlike the profile tab's expandAndCollapse, the banner expands and stays up until
            // the next submit hides it.
            ViewAnimation.expand(banner_top);
        }  else {
            if (banner_top.getVisibility() == View.GONE) {
                ViewAnimation.collapse(banner_top);
            } else {
                banner_top.setVisibility(View.GONE);
            }
        }
    }
}
