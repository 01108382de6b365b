/*
 * Button handler that dismisses the activity's exit dialog and then finishes the activity; the
 * activity field must be set first.
 */
package net.synero.equippatrol.cell_jdkh;

import com.flyco.dialog.listener.OnBtnClickL;

class ExitDialogListener implements OnBtnClickL {

    EquipInsListActivity activity;

    @Override
    public void onBtnClick() {
        activity.exitDialog.dismiss();
        activity.finish();
    }
}
