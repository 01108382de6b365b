/*
 * Draws a vertical wheel of strings where the centered entry is the selection and its neighbours
 * shrink and fade with distance from the middle. Touch moves shift a pixel offset. Past half an
 * item spacing, a move either rotates the list (loop mode) or moves the selected index
 * (otherwise). On release a Timer task posts to a Handler every 10 ms, which eases the offset back
 * to zero and then reports the centered string to the listener. onMeasure must run before anything
 * is drawn, because all sizes come from the measured height, and drawing, touch handling and the
 * Handler all share scrollOffset, selectedIndex and items.
 */
package com.telrolia.dialog.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telrolia.dialog.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DatePickerView extends View {

    /**
     * Starting values only; onMeasure replaces both text sizes with values taken from the view
     * height.
     */
    private float maxTextSize = 50;
    private float minTextSize = 30;
    /**
     * Alpha is 255 on the center line and falls to 120 at a quarter of the view height away or
     * farther.
     */
    private float maxAlpha = 255;
    private float minAlpha = 120;

    private int viewHeight;
    private int viewWidth;
    /**
     * Pixel shift of the whole wheel from rest, where positive moves items down; a drag keeps it
     * within half an item spacing and the release eases it to zero.
     */
    private float scrollOffset = 0f;

    /**
     * Index in items drawn at the center; in loop mode it stays put while the list rotates under
     * it, otherwise it moves and the list keeps its order.
     */
    private int selectedIndex = 0;
    private Paint selectedPaint;
    private Paint otherPaint;

    private float lastTouchY;
    private List<String> items;
    private Timer timer;
    private MyTimerTask scrollTask;
    private onSelectListener selectListener;

    private boolean isLoop = true;     // 是否无限循环滚动

    private Context context;
    private boolean measured = false;
    private boolean canScroll = true;  // 是否可以滚动

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When scrolling is disabled the event is reported as unhandled, so onTouchEvent never
        // sees it.
        return canScroll && super.dispatchTouchEvent(event);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public interface onSelectListener {
        void onItemSelected(String item);
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    private void notifySelected() {
        if (selectListener != null) {
            String item = items.get(selectedIndex);
            selectListener.onItemSelected(item);
        }
    }

    /**
     * Keeps the caller's list object itself, which loop-mode scrolling rotates in place. The start
     * index is a quarter of the size, so 12 items give 3, and an empty list gives 0 and draws
     * nothing.
     */
    public void setData(List<String> items) {
        if (null == items){
            return;
        }
        this.items = items;
        selectedIndex = items.size() / 4;
        invalidate();
    }


    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    // 根据名字选定选项
    public void setSelected(String s) {
        // Picks the first entry equal to s; with no match the selection stays as it was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(s)) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * In loop mode the list is rotated until the chosen entry sits at size/2, leaving about as
     * many items above as below. Example: 10 items and index 8 give delta -3, so three upward
     * shifts move that entry to index 5 and selectedIndex ends at 5. Outside loop mode the index
     * is used as given.
     */
    public void setSelected(int index) {
        selectedIndex = index;
        if (isLoop) {
            int delta = items.size() / 2 - selectedIndex;
            if (delta < 0) {
                for (int i = 0; i < -delta; i++) {
                    shiftItemsUp();
                    selectedIndex--;
                }
            } else if (delta > 0) {
                for (int i = 0; i < delta; i++) {
                    shiftItemsDown();
                    selectedIndex++;
                }
            }

        }
        invalidate();
    }

    // determine items' order and offset
    private void shiftItemsUp() {
        // Moves the first entry to the end, so every other entry's index drops by one; outside
        // loop mode it does nothing and the caller changes selectedIndex instead.
        if (!isLoop) {
            return;
        }
        String temp = items.get(0);
        items.remove(0);
        items.add(temp);
    }

    private void shiftItemsDown() {
        if (!isLoop) {
            return;
        }
        // Mirror of shiftItemsUp: the last entry moves to the front, raising every other index by
        // one.
        String temp = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, temp);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Text sizes follow the height: 400 px gives 50 max and 25 min, and the item spacing, 2.8
        // times the min size, is 70.
        maxTextSize = viewHeight / 8F;
        minTextSize = maxTextSize / 2F;
        measured = true;
        invalidate();
    }

    // The timer's thread ends when the view leaves its window and starts again if it comes back.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
        timer = null;
    }

    private void init() {
        timer = new Timer();
        items = new ArrayList<>();

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.dialoglib_title));

        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(ContextCompat.getColor(context, R.color.dialoglib_title));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!measured)
            return;
        drawItems(canvas);
    }

    private void drawItems(Canvas canvas) {
        if (items == null || items.size() == 0)
            return;
        // The center item is scaled by the drag offset alone, with a quarter of the height as the
        // distance at which it reaches min size and alpha.
        float scale = computeScale(viewHeight / 2f / 2f, scrollOffset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        selectedPaint.setTextSize(size);
        selectedPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = selectedPaint.getFontMetricsInt();
        // FontMetrics top is negative and bottom positive, so subtracting their mean puts the
        // text's vertical middle on y instead of its baseline.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, selectedPaint);

        // draw above items
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        // draw below texts
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    /**
     * @param canvas
     * @param rawOffset 与中间item距离
     * @param direction 在上面还是下面 -1 上面
     */
    private void drawItem(Canvas canvas, int rawOffset, int direction) {
        // Items sit at multiples of the spacing from the center, and adding the drag offset with
        // the side's sign makes y = center + direction*spacing*rawOffset + scrollOffset, so every
        // row moves with the finger. Example: height 400, spacing 70, scrollOffset 10, second item
        // above gives rawItemOffset 130 and y = 200 - 130 = 70, with scale 0.
        float rawDistance = minTextSize * 2.8F * rawOffset;
        float rawItemOffset = rawDistance + scrollOffset * direction;

        float scale = computeScale(viewHeight / 2f / 2f, rawItemOffset);

        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        otherPaint.setTextSize(size);
        otherPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float y = (float) (viewHeight / 2.0 + direction * rawItemOffset);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + direction * rawOffset), (float) (viewWidth / 2.0), baseline,
                otherPaint);
    }

    private float computeScale(float maxYLength, float offset) {
        // Parabolic falloff: offset 50 with maxYLength 100 gives 0.75, so with sizes 50 and 25 the
        // text is 43.75 and alpha 221; offsets of maxYLength or more clamp to 0.
        float scale = (float) (1 - Math.pow(offset / maxYLength, 2));
        return scale < 0 ? 0 : scale;
    }

    /**
     * 用户触摸事件在一轮点击之行内一定有 action_down---> [ action_move ]*--->action_up
     * 所以只需要在action_move中单独处理循环以及上下限
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's movement since the last event; lastTouchY is refreshed on
                // every path out of this case.
                scrollOffset += event.getY() - lastTouchY;
                // Past half a spacing downward, the item above becomes the center. Subtracting a
                // full spacing keeps the drawing in place: with spacing 70, an offset of 40
                // becomes -30.
                if (scrollOffset > minTextSize * 2.8F / 2) {
                    // Without looping the first entry is a hard stop; the offset keeps growing but
                    // the centered item does not change.
                    if (!isLoop && selectedIndex == 0) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }
                    if (!isLoop) {
                        // Outside loop mode shiftItemsDown returns at once, so moving the index
                        // alone changes the centered item.
                        selectedIndex--;
                    }
                    shiftItemsDown();
                    scrollOffset -= minTextSize * 2.8F;
                } else if (scrollOffset < -minTextSize * 2.8F / 2) {
                    // The last index stops upward drags, and the offset keeps growing while the
                    // item stays.
                    if (selectedIndex == items.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }
                    if (!isLoop) {
                        selectedIndex++;
                    }
                    shiftItemsUp();
                    scrollOffset += minTextSize * 2.8F;
                }
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                startSmoothScroll();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Timer task that only posts an empty message, so the offset is changed on the Handler's
     * thread and not on the Timer thread.
     */
    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * A Handler made without a Looper binds to the thread that creates the view. Each tick moves
     * the offset 10 px toward zero, so 25 becomes 15, then 5, then snaps to 0. The selection
     * callback fires on the tick that cancels the task.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(scrollOffset) < 10) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 10;
            }
            invalidate();
        }
    };

    private void handleActionDown(MotionEvent event) {
        // A new touch stops any running easing, so the finger takes over from the current offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void startSmoothScroll() {
        // An offset already at rest starts no task, so no selection callback fires for this
        // gesture.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new MyTimerTask(scrollHandler);
        // Runs at once and then every 10 ms until the handler cancels it.
        timer.schedule(scrollTask, 0, 10);
    }

}
