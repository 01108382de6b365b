/*
 * Base for dialogs that open from the bottom edge at full screen width. Its onStart sets bottom
 * gravity, the bottom animation and a width ratio of 1 before the base onStart writes them into
 * the window, so subclasses only supply createContentView.
 */
package com.telrolia.dialog.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrolia.dialog.R;

/**
 * 描述 从底部升起的DialogFragment，基类
 */

public abstract class BaseBottomDialogFragment extends BaseDialogFragment {

    @Override
    public void onStart() {
        setGravity(Gravity.BOTTOM);
        setWindowAnimation(R.style.dialoglib_anim_bottom);
        setWidthRatio(1F);
        // The three setters must run before super.onStart, because the base reads those fields
        // only there.
        super.onStart();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
