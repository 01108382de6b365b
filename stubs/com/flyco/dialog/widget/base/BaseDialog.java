// Stand-in for the FlycoDialog library (not served): BaseDialog, an android.app.Dialog without title
// bar on a transparent window whose content the subclass builds in onCreateView().
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.flyco.animation.BaseAnimatorSet;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    /** The context the dialog was made with. */
    protected Context mContext;
    /** Window width as a share of the screen width; 0 leaves the width to the content. */
    private float widthScale = 0;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builds the content view; runs once, when the dialog is first shown. */
    public abstract View onCreateView();

    /** Runs each time the dialog is shown, after the view exists. */
    public abstract void setUiBeforShow();

    /** Called with the view onCreateView() returned. */
    public void onViewCreated(View view) {
    }

    @SuppressWarnings("unchecked")
    public T widthScale(float scale) {
        widthScale = scale;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimatorSet anim) {
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dismissAnim(BaseAnimatorSet anim) {
        return (T) this;
    }

    protected int dp2px(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Dismisses without the exit animation. */
    public void superDismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = onCreateView();
        onViewCreated(view);
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforShow();
        int width = widthScale > 0
                ? (int) (mContext.getResources().getDisplayMetrics().widthPixels * widthScale)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
