/*
 * Two-button message dialog configured through chained setters. The setters only store values in
 * fields; createContentView then calls initViews once, which applies them to the inflated title,
 * content, cancel and OK views. Setters therefore have to be called before the view is created,
 * since later calls do not touch views that are already shown. Varargs setters map one argument to
 * the OK button and two to cancel then OK. A button without a listener falls back to
 * DefaultClickListener, which dismisses the dialog.
 */
package com.telrolia.dialog;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrolia.dialog.base.BaseDialogFragment;

import java.lang.ref.WeakReference;

public class MaterialDialog extends BaseDialogFragment {

    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView okView;

    private CharSequence title;
    private CharSequence message;
    private CharSequence okText;
    private CharSequence cancelText;
    private OnClickListener cancelListener;
    private OnClickListener okListener;

    /**
     * -1 marks a size as unset so the layout's own size stays; set sizes are applied in sp.
     */
    private float titleSize = -1;
    private float contentSize = -1;
    private float buttonSize = -1;

    /**
     * -1 marks a color as unset, so a color equal to -1, which is opaque white 0xFFFFFFFF, is not
     * applied.
     */
    private int titleColor = -1;
    private int contentColor = -1;
    private int cancelColor = -1;
    private int okColor = -1;


    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialoglib_common_tip, null, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        // A null or empty title hides the title view entirely instead of showing a blank line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        if (titleSize != -1) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        }
        if (titleColor != -1) {
            titleView.setTextColor(titleColor);
        }

        contentView = view.findViewById(R.id.tvContent);
        // Lets long messages scroll inside the content view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setText(message);
        if (contentSize != -1) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSize);
        }
        if (contentColor != -1) {
            contentView.setTextColor(contentColor);
        }

        cancelView = view.findViewById(R.id.tvCancel);
        okView = view.findViewById(R.id.tvOK);
        if (buttonSize != -1) {
            cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize);
            okView.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize);
        }
        // Cancel and OK each get their own DefaultClickListener unless a listener was supplied.
        cancelView.setOnClickListener(cancelListener == null ? new DefaultClickListener(this) : cancelListener);
        okView.setOnClickListener(okListener == null ? new DefaultClickListener(this) : okListener);
        if (cancelColor != -1) {
            cancelView.setTextColor(cancelColor);
        }
        if (okColor != -1) {
            okView.setTextColor(okColor);
        }

        // The cancel button only shows when cancelText is non-empty, so setButtonTexts with one
        // argument gives a single OK button.
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelText);
        }

        // An empty okText keeps the OK label defined in the layout.
        if (!TextUtils.isEmpty(okText)) {
            okView.setText(okText);
        }

    }

    public MaterialDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * Example: ("No", "Yes") sets cancel "No" and OK "Yes"; ("Yes") sets only OK; no argument sets
     * the default OK label. Arguments past the second are ignored.
     */
    public MaterialDialog setButtonTexts(CharSequence... buttonText) {
        if (buttonText == null || buttonText.length == 0) {
            okText = "确定";//default ok button
        } else if (buttonText.length == 1) {
            okText = buttonText[0];
        } else if (buttonText.length >= 2) {
            cancelText = buttonText[0];
            okText = buttonText[1];
        }
        return this;
    }

    /**
     * Example: (red) colors only OK, (gray, red) colors cancel gray and OK red, and no argument
     * changes nothing.
     */
    public MaterialDialog setButtonColors(@ColorInt int... buttonColor) {
        if (buttonColor == null || buttonColor.length == 0) {
            return this;
        } else if (buttonColor.length == 1) {
            okColor = buttonColor[0];
        } else if (buttonColor.length >= 2) {
            cancelColor = buttonColor[0];
            okColor = buttonColor[1];
        }
        return this;
    }

    /**
     * Mapped like setButtonColors: one listener goes to OK, two go to cancel then OK. A supplied
     * listener replaces dismissal, so it must dismiss the dialog itself if that is wanted.
     */
    public MaterialDialog setButtonListeners(OnClickListener... onClickListener) {
        if (onClickListener == null || onClickListener.length == 0) {
            return this;
        } else if (onClickListener.length == 1) {
            okListener = onClickListener[0];
        } else if (onClickListener.length >= 2) {
            cancelListener = onClickListener[0];
            okListener = onClickListener[1];
        }
        return this;
    }


    /**
     * Holds the dialog through a WeakReference so the button listener does not keep the fragment
     * reachable; a click after the fragment is gone does nothing.
     */
    private static class DefaultClickListener implements OnClickListener {
        private WeakReference<DialogFragment> dialogRef;

        public DefaultClickListener(DialogFragment dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onClick(View v) {
            // Checks the reference before use, because the fragment can be collected at any time.
            if (dialogRef.get() != null) {
                dialogRef.get().dismiss();
            }
        }
    }
}
