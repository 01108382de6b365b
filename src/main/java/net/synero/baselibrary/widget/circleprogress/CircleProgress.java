/*
 * A round progress view: a grey ring, a coloured arc over it from the top clockwise for the
 * progress (0-100), and the percentage in the middle.
 */
package net.synero.baselibrary.widget.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条
 */
public class CircleProgress extends View {
    /**
     * ringPaint draws the full background circle, arcPaint the progress arc over it and textPaint
     * the centred percentage; the constructor sets all three up once.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by onDraw on every frame, so drawing allocates no new rectangle.
     */
    private final RectF oval = new RectF();
    /**
     * Stays within 0-100 because setProgress clamps it; onDraw turns it into the sweep angle.
     */
    private int progress = 0;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths and text size are given in dp and multiplied by density, so at a density
        // of 2 the 4 dp strokes are 8 px wide.
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(0xFFDDDDDD);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF3F8EF7);
        textPaint.setColor(0xFF3F8EF7);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    /**
     * 设置进度（0-100），超出范围的值按边界处理；可在任意线程调用
     */
    public void setProgress(int progress) {
        // Clamps to the range: 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        // postInvalidate, unlike invalidate, lets this run off the UI thread.
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the smaller side of the padded content box; a 200x120 view without
        // padding gives size 120.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The stroke is centred on the path, so the radius is pulled in by half its width to keep
        // it inside the box: size 120 with an 8 px stroke gives radius 56.
        float half = arcPaint.getStrokeWidth() / 2;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2 - half;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(oval, ringPaint);
        // Starting at -90 degrees puts the start at the top; a progress of 25 sweeps 90 degrees, a
        // quarter turn clockwise.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, arcPaint);
        // The sum of descent and ascent is negative, so subtracting half of it moves the baseline
        // down until the text's vertical middle sits at cy.
        canvas.drawText(progress + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
