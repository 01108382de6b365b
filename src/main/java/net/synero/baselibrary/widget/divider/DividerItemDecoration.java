/*
 * Draws a drawable as a separator between RecyclerView items laid out in one direction.
 * getItemOffsets reserves the drawable's intrinsic height below each item (vertical) or its
 * intrinsic width to the right (horizontal), and onDraw paints the drawable into that gap for each
 * attached child. The orientation is checked against LinearLayoutManager's constants and decides
 * both the gap and the drawing, so it should match the layout manager's.
 */
package net.synero.baselibrary.widget.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int orientation;
    /**
     * Used only to load the drawable in the constructor.
     */
    private Context context;


    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        this.context = context;
        // Validated before the drawable is loaded, so a bad orientation throws before any resource
        // lookup.
        setOrientation(orientation);
        divider = this.context.getResources().getDrawable(drawableId);
    }

    /**
     * Accepts only LinearLayoutManager.HORIZONTAL or VERTICAL; any other value throws
     * IllegalArgumentException.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    /**
     * Spans the parent's width inside its left and right padding and places the divider just below
     * each child's bottom margin. Example: a child with bottom 200, bottomMargin 8 and a 2 px
     * drawable gets bounds top 208, bottom 210.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // Only children currently attached are visited, so dividers are drawn for visible items
        // alone.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Mirror of drawVertical: spans the parent's padded height and starts at each child's right
     * edge plus rightMargin, using the drawable's intrinsic width.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Every position gets the gap, including the last, so a divider follows the final item too.
     * The drawable must report an intrinsic size, since both the gap and the drawn bounds use it.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
