package com.telrolia.widget.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The baselibrary divider plus one choice: with drawLast false the last item of the adapter gets
 * no divider (no gap is reserved after it and nothing is drawn there).
 */
public class DividerItemDecoration extends net.synero.baselibrary.widget.divider.DividerItemDecoration {
    private final boolean drawLast;
    private final boolean vertical;

    public DividerItemDecoration(Context context, int orientation, int drawableId, boolean drawLast) {
        super(context, orientation, drawableId);
        this.drawLast = drawLast;
        this.vertical = orientation == LinearLayoutManager.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        super.getItemOffsets(outRect, itemPosition, parent);
        if (!drawLast && isLast(itemPosition, parent)) {
            outRect.setEmpty();
        }
    }

    /**
     * When the last item is on screen, the area after it is clipped away, so the divider the
     * parent class draws there stays invisible.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        int count = parent.getChildCount();
        View last = count == 0 ? null : parent.getChildAt(count - 1);
        if (drawLast || last == null || !isLast(parent.getChildAdapterPosition(last), parent)) {
            super.onDraw(c, parent);
            return;
        }
        c.save();
        c.clipRect(0, 0, vertical ? parent.getWidth() : last.getRight(),
                vertical ? last.getBottom() : parent.getHeight());
        super.onDraw(c, parent);
        c.restore();
    }

    private boolean isLast(int position, RecyclerView parent) {
        return parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1;
    }
}
