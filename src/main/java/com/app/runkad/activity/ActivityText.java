/*
 * Shows a titled page of HTML in a WebView, either passed in directly or fetched from the server
 * by a text type. The navigate methods put the type, title and optional HTML into the intent, and
 * onCreate reads them back. loadDetails renders the HTML at once for type html, or requests the
 * text for about and term_condition. While it does so it toggles a progress view and a failed
 * view, whose retry button repeats loadDetails.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.runkad.R;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespText;
import com.app.runkad.utils.Tools;

public class ActivityText extends AppCompatActivity {

    // extra obj
    private static final String EXTRA_TYPE = "key.EXTRA_TYPE";
    /**
     * Intent keys; EXTRA_TEXT is only set by navigateText.
     */
    private static final String EXTRA_TITLE = "key.EXTRA_TITLE";
    private static final String EXTRA_TEXT = "key.EXTRA_TEXT";

    // activity var
    private String type;
    private String title;
    private String text;
    private WebView webView;

    public static void navigateAbout(Activity activity) {
        Intent intent = new Intent(activity, ActivityText.class);
        intent.putExtra(EXTRA_TYPE, "about");
        intent.putExtra(EXTRA_TITLE, activity.getString(R.string.title_activity_about));
        activity.startActivity(intent);
    }

    public static void navigateTerm(Activity activity) {
        Intent intent = new Intent(activity, ActivityText.class);
        intent.putExtra(EXTRA_TYPE, "term_condition");
        intent.putExtra(EXTRA_TITLE, activity.getString(R.string.title_activity_term_condition));
        activity.startActivity(intent);
    }

    /**
     * Carries the HTML itself, so no request is made for this page.
     */
    public static void navigateText(Activity activity, String title, String html) {
        Intent intent = new Intent(activity, ActivityText.class);
        intent.putExtra(EXTRA_TYPE, "html");
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, html);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        type = getIntent().getStringExtra(EXTRA_TYPE);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        text = getIntent().getStringExtra(EXTRA_TEXT);

        initComponent();
        showFailedView(false);
        Tools.RTLMode(getWindow());
    }

    private void initComponent() {
        ((TextView) findViewById(R.id.title)).setText(title);

        findViewById(R.id.btn_close).setOnClickListener(v -> finish());

        webView = findViewById(R.id.web_wiew);

        loadDetails();
    }

    private void loadDetails() {
        // For html the content is already in the intent; every other type is sent to the server as
        // the text key.
        if (type.equalsIgnoreCase("html")) {
            displayWebView(text);
            loading(false);
            showFailedView(false);
            return;
        }
        loading(true);
        new Request(this).text(type, new RequestListener<RespText>() {
            @Override
            public void onSuccess(RespText resp) {
                displayWebView(resp.data);
                showFailedView(false);
            }

            @Override
            public void onFailed(String messages) {
                showFailedView(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either result, so the progress stops either way.
                loading(false);
            }
        });
    }

    /**
     * The retry listener is set on every call, so the retry button always reruns loadDetails.
     */
    private void showFailedView(boolean show) {
        findViewById(R.id.lyt_failed).setVisibility((show) ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.failed_title)).setText(R.string.failed);
        ((TextView) findViewById(R.id.failed_subtitle)).setText(R.string.failed_text);
        findViewById(R.id.failed_retry).setOnClickListener(v -> {
            loadDetails();
        });
        findViewById(R.id.failed_retry).setVisibility(View.VISIBLE);
    }

    private void displayWebView(String text) {
        // The viewport meta and styles scale images and iframes to the view width, so wide content
        // fits without horizontal scrolling.
        String html_data = "<head><meta name='viewport' content='target-densityDpi=device-dpi'/></head> ";
        html_data += "<style>img{max-width:100%;height:auto;} iframe{width:100%;}</style> ";
        html_data += text;

        /** set render HTML view **/
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebChromeClient(new WebChromeClient());
        // From API 24 loadDataWithBaseURL is used with a null base URL; older versions fall back
        // to loadData with the same HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            webView.loadDataWithBaseURL(null, html_data, "text/html; charset=UTF-8", "utf-8", null);
        } else {
            webView.loadData(html_data, "text/html; charset=UTF-8", null);
        }
        // Returning true for ACTION_MOVE consumes drags before the WebView handles them, while
        // taps and other actions still reach it.
        webView.setOnTouchListener((v, event) -> (event.getAction() == MotionEvent.ACTION_MOVE));
        webView.setWebViewClient(new WebViewClient() {
            // Returning true marks every link as handled without loading anything, so tapped links
            // do not navigate.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
    }

    /**
     * Toggles the progress view: the request path shows it and onFinish hides it.
     */
    private void loading(final boolean show) {
        findViewById(R.id.progress_loading).setVisibility((show) ? View.VISIBLE : View.GONE);
    }
}
