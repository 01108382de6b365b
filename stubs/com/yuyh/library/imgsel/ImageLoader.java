// Stand-in for the imgsel image selector library (com.yuyh.library.imgsel, not served): the thumbnail loader the
// app hands to ImgSelConfig.Builder.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    /** Shows the image file at path in imageView (the picker's thumbnails). */
    void displayImage(Context context, String path, ImageView imageView);
}
