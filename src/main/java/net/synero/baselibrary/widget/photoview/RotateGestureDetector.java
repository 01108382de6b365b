/*
 * Turns two-finger touch movement into rotation steps. onTouchEvent records the slope of the line
 * through pointers 0 and 1 when a pointer goes down or up. On each move it compares the angle of
 * the new slope with the last one and reports the difference and the midpoint to the
 * OnRotateListener. calculateSlope also stores the coordinates that the midpoint is built from, so
 * it must run before the listener call.
 */
package net.synero.baselibrary.widget.photoview;

import android.view.MotionEvent;

/**
 * 多点触控手势监测类
 */
public class RotateGestureDetector {
    private float x0;
    private float y0;
    private float x1;
    private float y1;
    private float currentSlope;
    private float lastSlope;
    private OnRotateListener listener;

    public RotateGestureDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // On pointer down a count of 2 means the second finger just landed; on pointer up
                // it means one of two fingers is lifting. Either way the baseline is reset, so the
                // next move does not report a jump.
                if (event.getPointerCount() == 2) {
                    lastSlope = calculateSlope(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(event.getPointerCount() > 1) {
                    currentSlope = calculateSlope(event);
                    // atan yields angles in (-90, 90), so a line crossing the vertical flips sign:
                    // going from 89 to -89 degrees gives -178, which the threshold below drops.
                    // Vertically aligned pointers divide by zero, giving an infinite slope whose
                    // atan is 90.
                    double angle = Math.toDegrees(Math.atan(currentSlope))
                            - Math.toDegrees(Math.atan(lastSlope));
                    // 因为角度计算存在某些情况下大幅度波动的情况，
                    // 故在此设定阈值（大于120度的波动）
                    if (Math.abs(angle) <= 120) {
                        if (listener != null) {
                            listener.onRotate((float) angle, (x1 + x0) / 2, (y1 + y0) / 2);
                        }
                    }
                    // Updated even when the step was dropped, so the next move is measured from
                    // the current line.
                    lastSlope = currentSlope;
                }
                break;
            default:
                break;
        }
    }

    private float calculateSlope(MotionEvent event) {
        x0 = event.getX(0);
        y0 = event.getY(0);
        x1 = event.getX(1);
        y1 = event.getY(1);
        return (y1 - y0) / (x1 - x0);
    }
}
