/*
 * A small stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry here serves.
 * It is a plain image view with the constructors a layout needs; PictureActivity only calls
 * setImageURI, inherited from ImageView. No zoom or pan.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
