/*
 * Wraps a RecyclerView banner in a FrameLayout with a page indicator and auto-advance. A Handler
 * message with what 1000 re-posts itself every intervalMillis, and each time it scrolls one
 * position further and maps that position onto the indicator modulo the adapter's real item count.
 * setPlaying starts or stops that chain. Attach, detach, window visibility and touches all go
 * through setPlaying, where the isPlaying flag keeps repeated start requests from queuing a second
 * chain.
 */
package com.telrolia.widget.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telrolia.widget.indicator.PageIndicatorView;

/**
 * 用RecyclerView封装的Banner
 */
public class RecBanner extends FrameLayout {
    private int intervalMillis = 3000;   // 自动播放间隔时间
    private boolean autoPlayEnabled = true;   // 是否可自动播放 默认为可自动播放

    private boolean isPlaying = false;   // 是否正在播放

    private RecyclerView recyclerView;   // Banner主体
    private BaseBannerRecAdapter adapter;  // RecyclerView的Adapter

    PageIndicatorView indicator;   // Banner指示器
    int currentPosition;           // 当前位置

    private boolean isAttached;  // 默认为false

    // 定时切换
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // currentPosition grows without bound and the RecyclerView position follows it, while
            // the indicator wraps: with 3 real items, position 5 selects indicator 2.
            if (msg.what == 1000) {
                recyclerView.smoothScrollToPosition(++currentPosition);
                indicator.setSelectedItemIndex(currentPosition % adapter.getRealItemCount());
                handler.sendEmptyMessageDelayed(1000, intervalMillis);
            }
            return false;
        }
    });

    public RecBanner(@NonNull Context context) {
        this(context, null);
    }

    public RecBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
    }

    /**
     * 设置当前是否应该处于自动播放状态
     */
    public synchronized void setPlaying(boolean isPlaying) {
        // Does nothing when auto play is off, the view is detached, or there is at most one real
        // item, so a single page never advances.
        if (!autoPlayEnabled || !isAttached || adapter.getRealItemCount() <= 1) {
            return;
        }

        // 如果原先未处于播放状态，且想要设置为播放状态
        if (!this.isPlaying && isPlaying) {
            // The first advance waits a full interval instead of firing at once.
            handler.sendEmptyMessageDelayed(1000, intervalMillis);
            this.isPlaying = true;
        }

        // 原先已在播放，想要关闭
        else if (this.isPlaying && !isPlaying) {
            handler.removeMessages(1000);
            this.isPlaying = false;
        }
    }

    public void setIndicatorInterval(int intervalPx) {
        if (indicator != null) {
            indicator.setInterval(intervalPx);
        }
    }

    public void setIndicatorLayoutParams(FrameLayout.LayoutParams layoutParams) {
        if (indicator != null) {
            indicator.setLayoutParams(layoutParams);
        }
    }


    public void setAutoPlayDuration(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void setIndicatorSelectedDrawable(Drawable drawable) {
        if (indicator != null) {
            indicator.setSelectedDrawable(drawable);
        }
    }

    public void setIndicatorUnSelectedDrawable(Drawable drawable) {
        if (indicator != null) {
            indicator.setUnSelectedDrawable(drawable);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Auto play pauses while a finger is down, so the banner does not scroll under the user,
        // and resumes on release or cancel; the event still passes on to the children.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPlaying(false);
                break;
            case MotionEvent.ACTION_UP:
                setPlaying(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                setPlaying(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isAttached is set before setPlaying because setPlaying ignores calls while detached.
        isAttached = true;
        setPlaying(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping comes before clearing isAttached; in the other order setPlaying would return
        // early and the message chain would keep running after detach.
        setPlaying(false);
        isAttached = false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A hidden window pauses auto play, and becoming visible restarts it under the same checks
        // in setPlaying.
        if (visibility == View.VISIBLE) {
            setPlaying(true);
        } else {
            setPlaying(false);
        }
    }
}
