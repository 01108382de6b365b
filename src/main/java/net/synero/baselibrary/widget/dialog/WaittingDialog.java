/*
 * Shows a small waiting dialog with a spinner and a message. The overriding onCreateView() inflates the
 * layout, keeps the message view and sets the root's background; a message set before that is
 * kept and applied there.
 */
package net.synero.baselibrary.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;

import net.synero.ws_baselibrary.R;

/**
 * 显示等待提示的Dialog
 */
public class WaittingDialog extends BaseDialog<WaittingDialog> {
    private ProgressBar progressBar = null;
    private TextView messageView = null;
    private String message = null;

    public WaittingDialog(Context context) {
        super(context);
    }

    @Override
    public void setUiBeforShow() {

    }

    /**
     * 刷新内容
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public View onCreateView() {
        widthScale(0.3f);
        // Touching outside does not close it; the back key still can, since setCancelable is left
        // at the Dialog default.
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.dialog_waiting, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        messageView = (TextView) view.findViewById(R.id.tvMsg);
        if (message != null) messageView.setText(message);
        view.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#33000000"), dp2px(5)));
        return view;
    }


}
