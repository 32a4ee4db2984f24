/*
 * Shows and hides a view by animating its height over 300 ms. expand measures the height the
 * content wants and grows toward it; collapse shrinks from the last measured height and ends with
 * the view GONE. expandAndCollapse starts the collapse 2 seconds after the expand begins, which
 * leaves it fully open for about 1.7 seconds.
 */
package com.app.runkad.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Banners slide open and shut by animating their height.
 */
public class ViewAnimation {

    private static final long SHOW_TIME = 2000;

    public static void expand(final View v) {
        // Measuring at the parent's exact width with unbounded height gives the full height the
        // content needs at that width, wrapped text included.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        // The view becomes visible only 1 pixel high, so it appears closed before the first frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the height goes back to WRAP_CONTENT, so later content changes still
                // resize the view; halfway through, a 200 px target is 100 px.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }
        };
        a.setDuration(300);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // The height is taken from the last measure pass. At the end the view is GONE and its
        // height is reset to WRAP_CONTENT, ready for a later expand.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                v.requestLayout();
            }
        };
        a.setDuration(300);
        v.startAnimation(a);
    }

    /** Expands, keeps the view shown a moment, then collapses it. */
    public static void expandAndCollapse(final View v) {
        expand(v);
        v.postDelayed(() -> collapse(v), SHOW_TIME);
    }
}
