/*
 * An ImageView that, after enable(), can be zoomed with two fingers (1x to 5x of the fitted
 * image), dragged with one, and turned with two (through RotateGestureDetector). On the first
 * gesture the picture's current placement is taken over into an image matrix that the gestures
 * then change; a new drawable (for example Glide's result after its placeholder) starts fitted
 * again. After every step the picture is kept centred while it is smaller than the view, and
 * against the view's edges while it is larger.
 */
package net.synero.baselibrary.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 5f;

    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private boolean gesturesEnabled;
    /** The scale type given before the gestures took over; null while the picture is still fitted. */
    private ScaleType fitType;
    /** Zoom relative to the fitted picture. */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector dragDetector;
    private RotateGestureDetector rotateDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                scale = newScale;
                return true;
            }
        });
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
        rotateDetector = new RotateGestureDetector(new OnRotateListener() {
            @Override
            public void onRotate(float degrees, float focusX, float focusY) {
                matrix.postRotate(degrees, focusX, focusY);
            }
        });
    }

    /**
     * Turns on zoom, drag and rotation.
     */
    public void enable() {
        gesturesEnabled = true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // fitType is still null while the super constructor sets android:src.
        if (fitType != null) {
            setScaleType(fitType);
            fitType = null;
            scale = 1f;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gesturesEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (fitType == null) {
            fitType = getScaleType();
            matrix.set(getImageMatrix());
            scale = 1f;
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        keepInView();
        setImageMatrix(matrix);
        return true;
    }

    private void keepInView() {
        Drawable d = getDrawable();
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return size / 2f - (start + end) / 2f;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
