/*
 * Shows a dialog with a NumberProgressBar, a title and message lines that neither the back key nor
 * an outside touch can close. The overriding onCreateView() inflates the layout and keeps references to its
 * views; setProgress and setTitle write through those references. The caller must dismiss it in
 * code.
 */
package net.synero.baselibrary.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

import net.synero.baselibrary.widget.progressbar.NumberProgressBar;
import net.synero.ws_baselibrary.R;

/**
 * 显示ProgressBar的Dialog
 */
public class ProgressBarDialog extends BaseDialog<ProgressBarDialog> {
    private NumberProgressBar progressBar = null;
    private TextView messageView = null;
    private TextView fileNameView = null;
    private TextView titleView = null;

    public ProgressBarDialog(Context context) {
        super(context);
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public View onCreateView() {
        widthScale(0.9f);
        setCanceledOnTouchOutside(false);
        // Together with the line above, the dialog stays open until dismissed in code.
        setCancelable(false);
        View view = View.inflate(mContext, R.layout.progessbar_dialog, null);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        progressBar = (NumberProgressBar) view.findViewById(R.id.progressBar);
        messageView = (TextView) view.findViewById(R.id.tvMsg);
        fileNameView = (TextView) view.findViewById(R.id.tvFileName);
        return view;
    }

    /**
     * Does nothing before onCreateView() has inflated the view, since progressBar is still null then.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }


    /**
     * Same rule as setProgress: the title is dropped, not stored, if called before onCreateView() runs.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

}
