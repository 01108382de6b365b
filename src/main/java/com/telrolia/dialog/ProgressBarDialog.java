/*
 * Horizontal progress dialog that inflates a layout with a progress bar, title, left and right
 * message lines and a cancel button. initViews fills these from the fields, hiding message lines
 * that are empty and hiding the cancel button unless a listener is present. The dialog is made
 * non-cancelable, so it closes only through code or the cancel listener.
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
import com.telrolia.widget.progress.HorizentalProgressBar;

/**
 * 水平进度条弹框
 */
public class ProgressBarDialog extends BaseDialogFragment {

    private View.OnClickListener cancelListener;

    private HorizentalProgressBar progressBar = null;     //进度条控件
    private TextView leftMsgView = null;      //消息提示左控件
    private TextView rightMsgView = null;     //消息提示右控件
    private TextView titleView = null;        //标题控件
    private TextView cancelView = null;   //关闭按钮view

    private CharSequence leftMsg = null;
    private CharSequence rightMsg = null;
    private CharSequence title = null;
    private CharSequence cancelText = null;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialoglib_progressbar, null, false);
        initViews(view);
        // Neither an outside touch nor the back key closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        return view;
    }

    private void initViews(View view) {
        progressBar = (HorizentalProgressBar) view.findViewById(R.id.progressBar);
        leftMsgView = (TextView) view.findViewById(R.id.tvLeftMsg);
        rightMsgView = (TextView) view.findViewById(R.id.tvRightMsg);
        titleView = (TextView) view.findViewById(R.id.tvTitle);

        // The bar starts at 0 each time the view is built.
        progressBar.setProgress(0);

        // Set even when null, which leaves the title empty.
        titleView.setText(title);

        leftMsgView.setText(leftMsg);
        // An empty left or right message hides its view, so only set messages take up space.
        if (TextUtils.isEmpty(leftMsg)) {
            leftMsgView.setVisibility(View.GONE);
        }
        rightMsgView.setText(rightMsg);
        if (TextUtils.isEmpty(rightMsg)) {
            rightMsgView.setVisibility(View.GONE);
        }

        cancelView = (TextView) view.findViewById(R.id.tvCancel);
        cancelView.setText(cancelText);
        // With no listener the cancel button is hidden. Since the dialog is not cancelable, that
        // leaves no way to close it from the UI.
        if (cancelListener != null) {
            cancelView.setOnClickListener(cancelListener);
        } else {
            cancelView.setVisibility(View.GONE);
        }
    }
}
