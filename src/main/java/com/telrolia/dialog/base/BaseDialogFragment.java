/*
 * Base DialogFragment that wraps a subclass's content view in a shared root layout and sizes,
 * places and animates the dialog window from its fields. The constructor sets the defaults:
 * centered, 0.75 of the screen width, dim 0.6, cancel on outside touch and the default animation.
 * The setters change these fields, and onStart copies them into the window attributes, so a change
 * made after the dialog starts shows only the next time onStart runs. showDialog adds the fragment
 * under a lazily made random tag and runs pending transactions at once. onDismiss forwards to an
 * optional dismiss listener.
 */
package com.telrolia.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.telrolia.dialog.R;

import java.util.UUID;

/**
 * 描述 设置Dialog宽度，位置，动画
 */

public abstract class BaseDialogFragment extends DialogFragment {

    @StyleRes
    private int windowAnimation;
    /**
     * Fraction of the screen width in pixels. With the default 0.75, onStart on a 1080-pixel-wide
     * screen gives a window 810 pixels wide.
     */
    private float widthRatio;
    private float dimAmount;

    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    private int gravity;
    private boolean canceledOnTouchOutside;

    public BaseDialogFragment() {
        gravity = Gravity.CENTER;
        dimAmount = 0.6F;
        canceledOnTouchOutside = true;
        widthRatio = 0.75f;
        // -1 means no animation was chosen, and onStart then uses the library's default animation
        // style.
        windowAnimation = -1;
    }

    /**
     * 子类除了重写createContentView外 可以重写onCreateView方法，但是基类方法**必须**
     * 在返回前调用。super.onCreateView();
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment survives configuration changes, and onDestroyView checks this flag when it
        // clears the dialog's dismiss message.
        setRetainInstance(true);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dialoglib_base, container, false);
        View contentView = createContentView(inflater, container, savedInstanceState);
        // The content view is added as a child of the shared root, so createContentView must
        // return a view that has no parent yet.
        rootView.addView(contentView);
        return rootView;
    }

    /**
     * 子类除了重写{@link #onViewCreated(View, Bundle)}方法外，必须调用基类的方法
     * super.onViewCreated()
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The value is read from the field here, so setCanceledOnTouchOutside takes effect only if
        // it is called before the view is created.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated root layout visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            int width = getScreenWidth(window.getContext());
            wlp.width = (int) (width * widthRatio);
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.dimAmount = dimAmount;
            wlp.gravity = gravity;
            window.setAttributes(wlp);
            window.setWindowAnimations(windowAnimation == -1 ?
                    R.style.dialoglib_anim_default : windowAnimation);
        }
        super.onStart();
    }


    private DialogInterface.OnDismissListener dismissListener;

    public void setWindowAnimation(@StyleRes int windowAnimation) {
        this.windowAnimation = windowAnimation;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    private String tag;

    /**
     * The random tag is made once and then reused, so every show of this instance uses the same
     * tag.
     */
    public String getDialogTag() {
        if (TextUtils.isEmpty(tag)) {
            tag = UUID.randomUUID().toString().toLowerCase();
        }
        return tag;
    }

    public void showDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        if (isDialogShowing()) {
            return;
        }
        // isAdded stops a second add of the same fragment. Any exception from show is swallowed
        // and leaves the dialog unshown.
        if (!isAdded()) {
            try {
                show(fragmentManager, getDialogTag());
            } catch (Exception ignored) {
            }
        }
        // Runs the pending commit at once, so isAdded and getDialog reflect the show as soon as
        // this method returns; it also runs when nothing was added.
        fragmentManager.executePendingTransactions();
    }

    public boolean isDialogShowing() {
        // getDialog is null until the fragment has created its dialog, and that counts as not
        // showing.
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    private int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelMessage(null);
        }
        if (dialog != null && getRetainInstance()) {
            // For a retained fragment, clearing the dismiss message keeps the dialog's teardown
            // with the view from calling onDismiss, which would otherwise remove the fragment that
            // is meant to survive.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
