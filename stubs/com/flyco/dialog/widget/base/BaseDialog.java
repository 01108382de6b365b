// Stand-in for the FlycoDialog library (not served): BaseDialog, an android.app.Dialog without title
// bar on a transparent window whose content the subclass builds in a() (onCreateView). Calls keep the
// library's one-letter names where the app uses no other.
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
    /** The context the dialog was made with (mContext). */
    protected Context b;
    /** Window width as a share of the screen width; 0 leaves the width to the content. */
    private float widthScale = 0;

    public BaseDialog(Context context) {
        super(context);
        b = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** onCreateView: builds the content view; runs once, when the dialog is first shown. */
    public abstract View a();

    /** setUiBeforShow: runs each time the dialog is shown, after the view exists. */
    public abstract void b();

    /** onViewCreated: called with the view a() returned. */
    public void a(View view) {
    }

    /** widthScale */
    @SuppressWarnings("unchecked")
    public T a(float scale) {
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

    /** dp2px */
    protected int c(float dp) {
        return (int) (dp * b.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** superDismiss: dismisses without the exit animation. */
    public void c() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = a();
        a(view);
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        b();
        int width = widthScale > 0
                ? (int) (b.getResources().getDisplayMetrics().widthPixels * widthScale)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
