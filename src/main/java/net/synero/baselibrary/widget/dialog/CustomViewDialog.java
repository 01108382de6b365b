/*
 * Shows a caller-supplied view inside a scrolling container, under a title and an optional close
 * icon. The four-argument constructor stores the view, title and showCancel flag, and the
 * overriding onCreateView() inflates the layout and applies them, so they must be set before that call.
 * Touching outside does not close the dialog; the close icon, when shown, cancels it.
 */
package net.synero.baselibrary.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

import net.synero.ws_baselibrary.R;

/**
 * 显示自定义View的Dialog
 */
public class CustomViewDialog extends BaseDialog<CustomViewDialog> {
    private ScrollView container = null;
    private View contentView = null;
    private String title = null;
    private boolean showCancel;

    /**
     * Leaves contentView and title null and showCancel false, so the close icon is hidden.
     */
    public CustomViewDialog(Context context) {
        super(context);
        init();
    }

    public CustomViewDialog(Context context, View contentView, String title, boolean showCancel) {
        super(context);
        this.contentView = contentView;
        this.title = title;
        this.showCancel = showCancel;

        init();
    }

    private void init() {
        widthScale(0.8f);
    }

    @Override
    public void setUiBeforShow() {

    }

    @Override
    public View onCreateView() {
        setCanceledOnTouchOutside(false);
        View root = LayoutInflater.from(mContext).inflate(R.layout.customview_dialog, null, false);
        ImageView imgCancel = (ImageView) root.findViewById(R.id.imgCancel);
        // With showCancel false the icon is made INVISIBLE rather than GONE, so it still keeps its
        // space in the layout.
        if (showCancel) {
            imgCancel.setOnClickListener(cancelListener);
        } else {
            imgCancel.setClickable(false);
            imgCancel.setVisibility(View.INVISIBLE);
        }
        TextView titleView = (TextView) root.findViewById(R.id.actionsheetTitle);
        titleView.setText(title);
        container = (ScrollView) root.findViewById(R.id.showContainer);
        // A ScrollView accepts only one direct child, so nothing else may be added to this
        // container; a dialog made without a view leaves it empty.
        if (contentView != null) {
            container.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return root;
    }


    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };

}
