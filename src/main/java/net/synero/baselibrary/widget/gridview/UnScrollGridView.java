/*
 * Makes a GridView measure the height of all its rows, so it grows with its content instead of
 * scrolling within itself.
 */
package net.synero.baselibrary.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不可滚动、高度随内容展开的GridView
 */
public class UnScrollGridView extends GridView {
    public UnScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnScrollGridView(Context context) {
        super(context);
    }

    public UnScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size must fit in the lower 30;
        // shifting Integer.MAX_VALUE right by two gives 536870911, well within that. AT_MOST then
        // lets the grid take as much height as its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The incoming height spec is ignored entirely; the width is measured as given.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
