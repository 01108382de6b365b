// Stand-in for the FlycoDialog library (not served): click listener of one button of NormalDialog /
// MaterialDialog.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
