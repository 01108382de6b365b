/*
 * Item decoration that reserves a band above every row and paints a gray bar with the row's
 * section title in it. getItemOffsets pushes each row down by headerHeight. onDraw fills that gap
 * for each visible child, asking the callback for the title at the child's adapter position and
 * drawing it upper-cased.
 */
package net.synero.filesquery.licinfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import net.synero.filesquery.R;

public class SectionDecoration extends RecyclerView.ItemDecoration{

    private int headerHeight;
    private Paint linePaint;
    private TextPaint textPaint;
    private DecorationCallback callback;

    public SectionDecoration(Context context, DecorationCallback callback) {
        Resources res = context.getResources();
        this.callback = callback;

        linePaint = new Paint();
        linePaint.setColor(res.getColor(R.color.colorGray));

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Text size is 40 raw pixels, not scaled by density, while the band height below comes
        // from a dimension resource.
        textPaint.setTextSize(40);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        headerHeight = res.getDimensionPixelSize(R.dimen.common_text_size_big);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every row gets the offset, not just the first of a section, so each row carries its own
        // header.
        outRect.top = headerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left, right, top, bottom;
        String title;
        View child;
        int childCount = parent.getChildCount();

        for (int pos = 0; pos < childCount; pos++) {
            child = parent.getChildAt(pos);
            left = child.getLeft();
            right = child.getWidth() + child.getLeft();

            int position = parent.getChildAdapterPosition(child);

            title = callback.getSectionTitle(position).toUpperCase();

            // Example: a headerHeight of 48 and a child top of 200 give a bar from 152 to 200,
            // with the text baseline at 190.
            top = child.getTop() - headerHeight;
            bottom = child.getTop();

            c.drawRect(left, top, right, bottom, linePaint);
            c.drawText(title, left, bottom - 10, textPaint);
        }
    }

    public interface DecorationCallback {
        String getSectionTitle(int position);
    }
}
