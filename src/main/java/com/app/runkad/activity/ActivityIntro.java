/*
 * Shows a swipeable set of intro slides built from three parallel resource arrays (titles,
 * descriptions, images), with a row of dot indicators and Skip, Close and Next buttons. The
 * page-change listener is the only place that changes currentPosition; it rebuilds the dots and
 * swaps the Next label on the last slide. nextAction reads that same position to either advance
 * the pager or close the screen. The image typed array is obtained in onCreate and must stay alive
 * until onDestroy recycles it, because the adapter reads from it while pages are built.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.runkad.R;
import com.app.runkad.utils.Tools;

public class ActivityIntro extends AppCompatActivity {

	/**
	 * Opens the intro with no extras; every slide comes from resources.
	 */
	public static void navigate(Activity activity) {
		Intent i = new Intent(activity, ActivityIntro.class);
		activity.startActivity(i);
	}

	private TextView btn_skip;
	private Button btnNext;
	private ViewPager viewPager;
	private ImageView[] dots;
	private LinearLayout dotsLayout;
	private String[] aboutTitleArray;
	private String[] aboutDescriptionArray;
	private TypedArray aboutImagesArray;
	private MyViewPagerAdapter myViewPagerAdapter;
	/**
	 * Index of the visible slide, starting at 0 so the first dot is drawn as active before any
	 * page change fires.
	 */
	private int currentPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		((TextView) findViewById(R.id.title)).setText(R.string.title_activity_intro);
		viewPager = findViewById(R.id.view_pager);
		dotsLayout = findViewById(R.id.layoutDots);
		btn_skip = findViewById(R.id.btn_skip);
		btnNext = findViewById(R.id.btn_next);

		aboutTitleArray = getResources().getStringArray(R.array.about_title_array);
		aboutDescriptionArray = getResources().getStringArray(R.array.about_description_array);
		// The slide count comes from the title array, so the description and image arrays need at
		// least as many entries or instantiateItem reads past their ends.
		aboutImagesArray = getResources().obtainTypedArray(R.array.about_images_array);

		// Runs before the adapter is attached so the indicator row already matches position 0.
		addBottomDots();

		myViewPagerAdapter = new MyViewPagerAdapter();
		viewPager.setAdapter(myViewPagerAdapter);
		viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

		btn_skip.setOnClickListener(v -> finish());

		findViewById(R.id.btn_close).setOnClickListener(v -> finish());

		btnNext.setOnClickListener(view -> nextAction());

		Tools.RTLMode(getWindow());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		aboutImagesArray.recycle();
	}

	private void addBottomDots() {
		// Rebuilds the whole indicator row on each call, one dot per title; removeAllViews below
		// keeps repeated calls from page changes from stacking duplicate dots.
		dots = new ImageView[aboutTitleArray.length];
		// Base dot size; the current dot is three times as wide, so a base of 10 px gives inactive
		// dots of 10 by 10 and the active one 30 by 10.
		int width_height = Tools.dpToPx(this, 5);
		dotsLayout.removeAllViews();
		for (int i = 0; i < dots.length; i++) {
			int width = width_height,height = width_height;
			dots[i] = new ImageView(this);
			if (currentPosition == i) {
				dots[i].setImageResource(R.drawable.indicator_round);
				width = width_height*3;
			} else {
				dots[i].setImageResource(R.drawable.indicator_circle_off);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(width, height));
			// These margins are raw pixels, not converted like the dot size.
			params.setMargins(6, 10, 6, 10);
			dots[i].setLayoutParams(params);
			dotsLayout.addView(dots[i]);
		}
	}

	private void nextAction(){
		// On the last slide, for example position 2 of 3, next_page is 3, which is not below the
		// count, so the button closes the intro instead of paging.
		int next_page = currentPosition + 1;
		if (next_page < this.myViewPagerAdapter.getCount()) {
			viewPager.setCurrentItem(next_page);
		} else {
			finish();
		}
	}

	ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			addBottomDots();
			// The last slide relabels the button, matching nextAction finishing there.
			btnNext.setText(currentPosition == myViewPagerAdapter.getCount() - 1 ? R.string.LetsStart : R.string.Next);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	public class MyViewPagerAdapter extends PagerAdapter {
		private LayoutInflater layoutInflater;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The page is inflated without attaching so it can be added explicitly below.
			View v = layoutInflater.inflate(R.layout.item_intro_slider, container, false);
			((TextView) v.findViewById(R.id.title)).setText(aboutTitleArray[position]);
			((TextView) v.findViewById(R.id.description)).setText(aboutDescriptionArray[position]);
			((ImageView) v.findViewById(R.id.image)).setImageResource(aboutImagesArray.getResourceId(position, -1));

			// The pager expects the adapter to add the page itself; the returned view doubles as
			// the key object checked in isViewFromObject.
			container.addView(v);

			return v;
		}

		@Override
		public int getCount() {
			return aboutTitleArray.length;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// Pages are keyed by the view itself, so identity comparison is enough.
			return v == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;
			// Removes a page the pager no longer keeps, balancing the addView in instantiateItem.
			container.removeView(v);
		}
	}

}
