/*
 * Draws a row of page dots from left to right inside the padding, one per page, with the selected
 * page's dot using selectedDrawable. Each setter stores its value and asks for a redraw. Setters
 * that can change the row's size (page count, interval, either drawable) also request a new
 * layout. onMeasure and onDraw size every dot slot the same way, so changing the selection never
 * moves or resizes anything.
 */
package com.telrolia.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, interval px apart: the selected page shows selectedDrawable, the others
 * unSelectedDrawable (white and translucent white dots of 6 dp unless set).
 */
public class PageIndicatorView extends View {
    private int pageCount;
    /**
     * Only a value from 0 to pageCount - 1 marks a dot, so any other index leaves every dot
     * unselected.
     */
    private int selectedIndex;
    private int interval;
    private Drawable selectedDrawable;
    private Drawable unSelectedDrawable;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default dot is 6 dp, cut to whole pixels. For example, a density of 2.75 gives 16.5,
        // which becomes 16 px; the gap starts at that same size.
        int dot = (int) (6 * getResources().getDisplayMetrics().density);
        interval = dot;
        selectedDrawable = dot(dot, 0xFFFFFFFF);
        unSelectedDrawable = dot(dot, 0x80FFFFFF);
    }

    private static Drawable dot(int size, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        d.setSize(size, size);
        return d;
    }

    /**
     * The number of dots; set by the owner when its pages change.
     */
    public void setPageTotolCount(int pageCount) {
        this.pageCount = pageCount;
        requestLayout();
        invalidate();
    }

    public int getPageTotolCount() {
        return pageCount;
    }

    public void setSelectedItemIndex(int index) {
        // Selection never changes the measured size, so a redraw is enough and no new layout is
        // needed.
        selectedIndex = index;
        invalidate();
    }

    public void setInterval(int intervalPx) {
        interval = intervalPx;
        requestLayout();
        invalidate();
    }

    public void setSelectedDrawable(Drawable drawable) {
        selectedDrawable = drawable;
        requestLayout();
        invalidate();
    }

    public void setUnSelectedDrawable(Drawable drawable) {
        unSelectedDrawable = drawable;
        requestLayout();
        invalidate();
    }

    /**
     * Every slot takes the larger of the two drawables' sizes, so swapping which drawable a dot
     * uses keeps the spacing even.
     */
    private int dotWidth() {
        return Math.max(selectedDrawable.getIntrinsicWidth(), unSelectedDrawable.getIntrinsicWidth());
    }

    private int dotHeight() {
        return Math.max(selectedDrawable.getIntrinsicHeight(), unSelectedDrawable.getIntrinsicHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 3 dots of 16 px with a 16 px interval give 3*16 + 2*16 = 80 px before
        // padding. No pages gives zero width, not a negative gap.
        int width = pageCount == 0 ? 0 : pageCount * dotWidth() + (pageCount - 1) * interval;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dotHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = dotWidth();
        int h = dotHeight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < pageCount; i++) {
            Drawable d = i == selectedIndex ? selectedDrawable : unSelectedDrawable;
            // Each drawable is stretched to the shared slot size, whatever its own intrinsic size.
            d.setBounds(left, top, left + w, top + h);
            d.draw(canvas);
            left += w + interval;
        }
    }
}
