// Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry here serves:
// a plain ImageView that shows the picture, without pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    /**
     * Only the layout constructor; PhotoView also has one taking just a Context.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
