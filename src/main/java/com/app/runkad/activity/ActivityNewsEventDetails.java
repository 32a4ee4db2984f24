/*
 * Detail screen for a news or event item passed in as a serialized extra. It first fills the
 * header fields from that object, then requests the full record by id; on success it swaps
 * newsEvent for the returned copy, renders its HTML description in a WebView and puts the main
 * image at the front of the response's image list. Tapping the image opens the image viewer only
 * once the full record has arrived, and the clicked flag blocks repeat opens until the screen
 * resumes.
 */
package com.app.runkad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.text.LineBreaker;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.app.runkad.R;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespNewsEvent;
import com.app.runkad.model.Image;
import com.app.runkad.model.NewsEvent;
import com.app.runkad.utils.Tools;

import java.util.ArrayList;

public class ActivityNewsEventDetails extends AppCompatActivity {

	public static void navigate(Activity activity, NewsEvent obj) {
		Intent i = new Intent(activity, ActivityNewsEventDetails.class);
		// The item is carried as a Serializable extra and read back with a cast in onCreate.
		i.putExtra("OBJ", obj);
		activity.startActivity(i);
	}

	private LinearLayout toolbar;
	private ImageView image;
	private ImageButton btnShare;
	private RespNewsEvent respNewsEvent;
	private NewsEvent newsEvent;
	private TextView name,startDate,endDate,excerpt,type;
	private View dateSeparator;
	private WebView webView = null;
	private boolean clicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_event_details);

		// The extra is required; initComponent and loadDetails read newsEvent straight away.
		newsEvent = (NewsEvent) getIntent().getSerializableExtra("OBJ");

		initComponent();
		loadDetails();

		Tools.RTLMode(getWindow());
	}

	private void initComponent() {

		findViewById(R.id.btn_back).setOnClickListener(v -> finish());
		toolbar = findViewById(R.id.toolbar);
		btnShare = findViewById(R.id.btn_share);
		name = findViewById(R.id.name);

		startDate=findViewById(R.id.start_date);
		dateSeparator = findViewById(R.id.date_separator);
		endDate= findViewById(R.id.end_date);
		excerpt= findViewById(R.id.excerpt);
		type= findViewById(R.id.type);

		image = findViewById(R.id.image);
		webView = findViewById(R.id.web_view);

		Tools.displayImage(this, image, newsEvent.image);
		name.setText(newsEvent.name);
		excerpt.setText(newsEvent.excerpt);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			excerpt.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
		}

		type.setText(Tools.getNewsEventType(this,newsEvent.type));
		Tools.setMarginStatusBarToolbar(this, toolbar);
		startDate.setText(Tools.getDateTime(newsEvent.start_date,false));

		// An item with no end date hides both the separator and the end date.
		if(newsEvent.end_date==null){
			dateSeparator.setVisibility(View.GONE);
			endDate.setVisibility(View.GONE);
		}else{
		 endDate.setText(Tools.getDateTime(newsEvent.end_date,false));
		}

		NestedScrollView nested_scroll_view = findViewById(R.id.nested_scroll_view);
		nested_scroll_view.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            TextUtils.isEmpty(newsEvent.cta_link);
		});

		findViewById(R.id.lyt_image).setOnClickListener(v -> {
            // Needs the loaded record, and clicked stops a fast double tap from opening two
            // viewers; onResume clears it.
            if(respNewsEvent==null||clicked) return;
			clicked = true;
			ActivityImageDetails.navigate(ActivityNewsEventDetails.this, newsEvent.image);
		});

		btnShare.setOnClickListener(v -> {
			// Before the load finishes this shares the passed-in item, afterwards the fetched one.
			Tools.methodShare(ActivityNewsEventDetails.this, newsEvent);
		});
	}

	private void loadDetails() {
		new Request(this).newsEvent(newsEvent.id, new RequestListener<RespNewsEvent>() {
			@Override
			public void onSuccess(RespNewsEvent resp) {
				respNewsEvent = resp;
				// From here on share, the WebView and displayImages all read the fetched record.
				newsEvent = resp.news_event;
				displayWebView();
				displayImages();
			}
			@Override
			public void onFailed(String messages) {
				Toast.makeText(ActivityNewsEventDetails.this, R.string.failed_text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void displayImages() {
		Image main_image = new Image();
		// Id 0 marks the synthetic entry built from the item's main image.
		main_image.id = 0L;
		main_image.name = newsEvent.image;

		if(respNewsEvent.images == null) respNewsEvent.images = new ArrayList<>();
		// Inserted at index 0 so the main image comes first; a null list is first replaced with an
		// empty one.
		respNewsEvent.images.add(0,main_image);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void displayWebView() {
		// The style prefix makes images and iframes in the description fit the view width.
		String html_data = "<style>img{max-width:100%;height:auto;} iframe{width:100%;}</style> ";
		html_data += newsEvent.description;

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebChromeClient(new WebChromeClient());

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			// Loaded with a null base URL and the UTF-8 charset stated twice, as content type and
			// encoding.
			webView.loadDataWithBaseURL(null, html_data, "text/html; charset=UTF-8", "utf-8", null);
		} else {
			webView.loadData(html_data,"text/html; charset=UTF-8",null);
		}

		// swallow move events so the page scrolls with the outer scroll view
		webView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps link taps from navigating inside the WebView, and nothing
				// else opens them.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the image tap once the viewer is closed and this screen returns.
		clicked = false;
	}
}
