// Stand-in for the FlycoDialog library (not served): MaterialDialog, an alert with left-aligned title
// and buttons at the right (see BaseAlertDialog).
package com.flyco.dialog.widget;

import android.content.Context;

import com.flyco.dialog.widget.internal.BaseAlertDialog;

public class MaterialDialog extends BaseAlertDialog<MaterialDialog> {

    public MaterialDialog(Context context) {
        super(context, true);
    }
}
