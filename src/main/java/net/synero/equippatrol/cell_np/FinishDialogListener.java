/*
 * Button listener that dismisses its activity's finishDialog and then finishes that activity; the
 * activity field must be set before any click.
 */
package net.synero.equippatrol.cell_np;

import com.flyco.dialog.listener.OnBtnClickL;

class FinishDialogListener implements OnBtnClickL {

    EquipInsListActivity activity;

    @Override
    public void onBtnClick() {
        activity.finishDialog.dismiss();

        activity.finish();
    }
}
