/*
 * Runs in Robolectric's native graphics mode, so measuring text and reading drawn pixels use real
 * graphics rather than stubs. One test checks that PolicyTipsView grows after a larger text size.
 * The other draws a SwitchView twice into bitmaps, setting it on again between the draws, and
 * reads pixels to see which side its thumb is on.
 */
package net.synero.baselibrary.widget;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.synero.baselibrary.widget.privacy.PolicyTipsView;
import net.synero.uilib.switchview.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Widgets whose size and drawing follow their text and state, drawn by the host's real graphics. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetDrawTest {

    @Test
    public void largerTipsTextWidensTheBubble() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PolicyTipsView tips = new PolicyTipsView(screen);
        FrameLayout root = new FrameLayout(screen);
        root.addView(tips, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        screen.setContentView(root);
        // Letting the main looper run lets layout happen, so getWidth and getHeight hold measured
        // sizes to compare with.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int width = tips.getWidth(), height = tips.getHeight();

        // A much larger text size must make the bubble larger on both axes, which only shows after
        // the next layout pass.
        tips.setTextSize(80f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(tips.getWidth() > width);
        assertTrue(tips.getHeight() > height);
    }

    @Test
    public void switchSetOnAgainKeepsItsThumbOnTheOnSide() {
        SwitchView sw = new SwitchView(RuntimeEnvironment.getApplication());
        // Exactly 200 px wide with the height unspecified; layout then fixes the bounds at 200 by
        // 130 to match the bitmaps drawn into.
        sw.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        sw.layout(0, 0, 200, 130);
        sw.setState(true);
        // Drawing once before the repeated setState(true) checks that the second call does not
        // move a thumb already drawn on the on side.
        sw.draw(new Canvas(Bitmap.createBitmap(200, 130, Bitmap.Config.ARGB_8888)));
        // a list binding the row again
        sw.setState(true);
        Bitmap shown = Bitmap.createBitmap(200, 130, Bitmap.Config.ARGB_8888);
        sw.draw(new Canvas(shown));
        // the white thumb is 118 px across: on the right when on, on the left when off
        assertEquals(Color.WHITE, shown.getPixel(140, 55));
        assertNotEquals(Color.WHITE, shown.getPixel(40, 55));
    }
}
