// Stand-in for the FlycoDialog library (not served): BaseAlertDialog, the common part of NormalDialog and
// MaterialDialog: an optional title, a content text and 1-3 buttons (left, middle, right). One button
// is the middle one, two are left and right, three are left, right and middle; texts and listeners
// are given in that order. A button without a listener dismisses the dialog.
package com.flyco.dialog.widget.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;

public abstract class BaseAlertDialog<T extends BaseAlertDialog<T>> extends BaseDialog<T> {
    /** Material look: title and buttons to the left/right instead of centred. */
    private final boolean material;
    private String title = "温馨提示";
    private boolean titleShow = true;
    private String content = "";
    private int btnNum = 2;
    private String btnLeftText = "取消";
    private String btnRightText = "确定";
    private String btnMiddleText = "继续";
    private OnBtnClickL leftListener;
    private OnBtnClickL rightListener;
    private OnBtnClickL middleListener;
    private TextView titleView;
    private TextView contentView;
    private TextView leftBtn;
    private TextView middleBtn;
    private TextView rightBtn;

    public BaseAlertDialog(Context context, boolean material) {
        super(context);
        this.material = material;
        widthScale(material ? 0.8f : 0.88f);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T title(String title) {
        this.title = title;
        return self();
    }

    public T isTitleShow(boolean show) {
        titleShow = show;
        return self();
    }

    public T content(String content) {
        this.content = content;
        return self();
    }

    /** Number of buttons, 1 to 3. */
    public T btnNum(int num) {
        // The library throws an IllegalStateException for a count outside 1 to 3. This stub clamps
        // it instead, so btnNum(0) gives one middle button and btnNum(5) gives three buttons.
        btnNum = Math.max(1, Math.min(3, num));
        return self();
    }

    /**
     * The library throws an IllegalStateException when given no texts or more than three. Here an
     * empty call changes nothing, and any texts past the third are ignored.
     */
    public T btnText(String... texts) {
        if (texts.length == 1) {
            btnMiddleText = texts[0];
        } else if (texts.length >= 2) {
            btnLeftText = texts[0];
            btnRightText = texts[1];
            if (texts.length >= 3) btnMiddleText = texts[2];
        }
        return self();
    }

    /**
     * As with btnText, the library throws for zero or more than three listeners. This stub ignores
     * an empty call and drops any listeners past the third. A button left without a listener still
     * dismisses the dialog.
     */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        if (listeners.length == 1) {
            middleListener = listeners[0];
        } else if (listeners.length >= 2) {
            leftListener = listeners[0];
            rightListener = listeners[1];
            if (listeners.length >= 3) middleListener = listeners[2];
        }
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.WHITE, dp2px(5)));
        titleView = text(18, Color.BLACK, material ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        titleView.setPadding(dp2px(20), dp2px(15), dp2px(20), dp2px(5));
        root.addView(titleView);
        contentView = text(15, 0xFF383838, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentView.setPadding(dp2px(20), dp2px(10), dp2px(20), dp2px(15));
        root.addView(contentView);
        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setGravity(material ? Gravity.RIGHT : Gravity.CENTER);
        leftBtn = button(buttons, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(leftListener);
            }
        });
        middleBtn = button(buttons, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(middleListener);
            }
        });
        rightBtn = button(buttons, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(rightListener);
            }
        });
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(45)));
        return root;
    }

    @Override
    public void setUiBeforShow() {
        titleView.setText(title);
        titleView.setVisibility(titleShow ? View.VISIBLE : View.GONE);
        contentView.setText(content);
        leftBtn.setText(btnLeftText);
        middleBtn.setText(btnMiddleText);
        rightBtn.setText(btnRightText);
        leftBtn.setVisibility(btnNum >= 2 ? View.VISIBLE : View.GONE);
        rightBtn.setVisibility(btnNum >= 2 ? View.VISIBLE : View.GONE);
        middleBtn.setVisibility(btnNum != 2 ? View.VISIBLE : View.GONE);
    }

    private void click(OnBtnClickL listener) {
        if (listener != null) {
            listener.onBtnClick();
        } else {
            dismiss();
        }
    }

    private TextView text(int sp, int color, int gravity) {
        TextView view = new TextView(mContext);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(gravity);
        return view;
    }

    private TextView button(LinearLayout row, View.OnClickListener onClick) {
        TextView view = text(15, material ? 0xFF009688 : 0xFF3F8AF2, Gravity.CENTER);
        view.setPadding(dp2px(15), 0, dp2px(15), 0);
        view.setOnClickListener(onClick);
        row.addView(view, material
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }
}
