/*
 * Draws a round-capped 270-degree arc, centred in the largest square that fits inside the padding.
 * The arc's start angle comes from a one-second linear animator that repeats without end. The
 * animator is created when the view is attached and is cancelled and dropped on detach or by
 * stop(). Each update stores the angle and redraws. Since start() returns at once while an
 * animator exists, at most one runs, and reattaching after stop() creates a fresh one.
 */
package com.telrolia.widget.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading spinner: a three-quarter arc that turns once a second while the view is attached, until
 * stop() is called.
 */
public class JCircleProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Null means not spinning; start() and stop() both test this.
     */
    private ValueAnimator animator;
    private float startAngle;

    public JCircleProgress(Context context) {
        this(context, null);
    }

    public JCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF3F8EF7);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach keeps the endless animator from going on redrawing a view that is
        // no longer shown.
        stop();
        super.onDetachedFromWindow();
    }

    private void start() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This sweeps 0 to 360 once a second, so the arc's start turns one full circle per
                // second.
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops the turning; the arc stays where it is.
     */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // If the padding leaves no room, nothing is drawn.
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the square's side.
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        // This centres the square, then moves the oval in by half a stroke so the stroke stays
        // inside it. For example, 100x60 with no padding gives size 60, stroke 6, and an oval from
        // (23,3) to (77,57).
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(oval, startAngle, 270, false, paint);
    }
}
