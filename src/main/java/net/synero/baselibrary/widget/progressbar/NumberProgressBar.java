/*
 * A flat horizontal progress bar with the percentage written at the end of the reached part: the
 * reached bar, then the "NN%" text, then the unreached bar up to the right edge.
 */
package net.synero.baselibrary.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的水平进度条
 */
public class NumberProgressBar extends View {
    /**
     * The reached line is drawn thicker (3 dp) than the unreached one (2 dp), and the text shares
     * the reached colour.
     */
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept for the 3 dp gap that onDraw computes on every draw.
     */
    private final float density;
    private int progress = 0;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        reachedPaint.setColor(0xFF3F8EF7);
        reachedPaint.setStrokeWidth(3 * density);
        unreachedPaint.setColor(0xFFCCCCCC);
        unreachedPaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xFF3F8EF7);
        textPaint.setTextSize(12 * density);
    }

    /**
     * 设置进度（0-100），超出范围的值按边界处理；可在任意线程调用
     */
    public void setProgress(int progress) {
        // Clamps to 0-100 and uses postInvalidate, so this can be called from any thread.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is one line of text plus the vertical paddings; resolveSize keeps it
        // unless the parent's spec is exact or smaller. The width is whatever the spec gives.
        int height = (int) (textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float gap = 3 * density;
        // The room left for both bar parts after the text and one gap on each side of it; if text
        // and gaps take the whole width, nothing is drawn.
        float barWidth = right - left - textWidth - gap * 2;
        if (barWidth <= 0) {
            return;
        }
        // Example: a padded width of 300, text width 30 and gap 6 give barWidth 258, so at
        // progress 50 the reached part ends 129 px after left.
        float reachedEnd = left + barWidth * progress / 100f;
        // At 0 no reached line is drawn and the text starts one gap after the left padding.
        if (progress > 0) {
            canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint);
        }
        // The text follows the end of the reached part, so it moves right as progress grows.
        float textStart = reachedEnd + gap;
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + gap;
        // At 100, reachedEnd is right minus textWidth minus two gaps, so unreachedStart equals
        // right and no unreached line is drawn.
        if (unreachedStart < right) {
            canvas.drawLine(unreachedStart, centerY, right, centerY, unreachedPaint);
        }
    }
}
