/*
 * Builds a bottom-anchored dialog that wraps a caller-supplied view under a title and a close
 * icon. The constructors only store the content view and title; the overriding onCreateView() later inflates
 * the layout, wires the close icon and places the content into its container. Because onCreateView() reads
 * contentView, title, cancelListener and containerLayoutParams when it runs, they must be in place
 * before then. The one-argument constructor leaves contentView and title null.
 */
package net.synero.baselibrary.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BottomBaseDialog;

import net.synero.ws_baselibrary.R;

/**
 * 底部弹出Dialog
 */
public class BottomDialog extends BottomBaseDialog<BottomDialog> {
    private FrameLayout container = null;
    private View contentView = null;
    private String title = null;
    private ViewGroup.LayoutParams containerLayoutParams = null;
    private View.OnClickListener cancelListener = null;
    private TextView titleView = null;

    public BottomDialog(Context context) {
        super(context);
        init();
    }

    /**
     * Keeps references only; nothing is inflated until onCreateView() runs.
     */
    public BottomDialog(Context context, View contentView, String title) {
        super(context);
        this.contentView = contentView;
        this.title = title;

        init();
    }

    private void init() {
        widthScale(1f);
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public View onCreateView() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.bottom_dialog_base, null, false);
        View imgCancel = root.findViewById(R.id.imgCancel);
        // A listener stored in cancelListener takes priority; otherwise the close icon falls back
        // to defaultCancelListener.
        if (cancelListener != null) {
            imgCancel.setOnClickListener(cancelListener);
        } else {
            imgCancel.setOnClickListener(defaultCancelListener);
        }
        titleView = (TextView) root.findViewById(R.id.actionsheetTitle);
        titleView.setText(title);
        container = (FrameLayout) root.findViewById(R.id.showContainer);
        // The content always spans the container's width and takes only the height it needs; a
        // dialog made without one shows an empty container.
        if (contentView != null) {
            container.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // When set, these params replace the container's layout params from the XML.
        if (containerLayoutParams != null) {
            container.setLayoutParams(containerLayoutParams);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
    }

    /**
     * Calls cancel() rather than dismiss(), so a cancel listener registered on the dialog is also
     * notified.
     */
    private View.OnClickListener defaultCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };


}
