/*
 * A TextView that always reports itself focused, so that a marquee ellipsize on it keeps scrolling
 * without holding real focus.
 */
package net.synero.baselibrary.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    /**
     * Returning true for every call makes TextView treat the view as focused, which a marquee
     * needs before it will run.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
