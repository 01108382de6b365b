/*
 * Draws a progress bar that fills the whole view: first a light grey rounded track, then on top of
 * it a blue rounded bar from the left edge to progress percent of the width. The stored progress
 * stays within 0–100 because only setProgress writes it, and it clamps the value and redraws.
 */
package com.telrolia.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar with rounded ends: a grey track filled from the left to progress percent.
 */
public class HorizentalProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public HorizentalProgressBar(Context context) {
        this(context, null);
    }

    public HorizentalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a percentage; values outside 0-100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xFFE0E0E0);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // At zero only the track is drawn.
        if (progress > 0) {
            // For example, a width of 200 and progress 30 gives a fill that ends at 60 px.
            rect.right = getWidth() * progress / 100f;
            paint.setColor(0xFF3F8EF7);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
