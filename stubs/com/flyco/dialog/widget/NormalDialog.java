// Stand-in for the FlycoDialog library (not served): NormalDialog, an alert with centred title and
// equal-width buttons (see BaseAlertDialog).
package com.flyco.dialog.widget;

import android.content.Context;

import com.flyco.dialog.widget.internal.BaseAlertDialog;

public class NormalDialog extends BaseAlertDialog<NormalDialog> {

    public NormalDialog(Context context) {
        super(context, false);
    }
}
