/*
 * Bundles start and end bounds, start and end display bounds, scale, rotation and scale type into
 * one value object, kept as package-visible fields.
 */
package net.synero.baselibrary.widget.photoview;

import android.graphics.RectF;
import android.widget.ImageView;

public class Info {
    float scale;
    float rotation;
    RectF startRect = new RectF();
    RectF endRect = new RectF();
    RectF startDisplayRect = new RectF();
    RectF endDisplayRect = new RectF();
    ImageView.ScaleType scaleType;

    /**
     * Each RectF argument is copied into this object's own instance, so later changes to the
     * caller's rectangles do not affect it.
     */
    public Info(RectF startRect, RectF endRect, RectF startDisplayRect, RectF endDisplayRect, float scale, float rotation, ImageView.ScaleType scaleType) {
        this.startRect.set(startRect);
        this.endRect.set(endRect);
        this.startDisplayRect.set(startDisplayRect);
        this.endDisplayRect.set(endDisplayRect);
        this.scale = scale;
        this.scaleType = scaleType;
        this.rotation = rotation;
    }
}
