/*
 * Waiting dialog that inflates a layout with a circular progress view and a text line. It shows
 * message when that is set, and stops the progress view when the view is destroyed.
 */
package com.telrolia.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrolia.dialog.base.BaseDialogFragment;
import com.telrolia.widget.progress.JCircleProgress;

/**
 * 等待进度框
 */
public class LoadingDialog extends BaseDialogFragment {

    private JCircleProgress progressView;
    private TextView textView;
    private CharSequence message;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialoglib_loading, null, false);
        initViews(view);

        return view;
    }

    private void initViews(View root) {
        progressView = (JCircleProgress) root.findViewById(R.id.progress);

        textView = (TextView) root.findViewById(R.id.tvText);

        // A null or empty message leaves the text from the layout in place.
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
        }
    }

    @Override
    public void onDestroyView() {
        // progressView is only set once the content view has been built, so the check covers
        // teardown without it; stop() runs before the superclass tears the view down.
        if (progressView != null){
            progressView.stop();
        }
        super.onDestroyView();
    }
}
