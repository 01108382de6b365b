package net.synero.equippatrol.cell;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * Exit button handler: closes the exit dialog and finishes the activity without posting a refresh
 * event.
 */
class EquipPatrolCellActivity$3 implements OnBtnClickL {
    EquipPatrolCellActivity activity;
    @Override
    public void onBtnClick() {
        activity.exitDialog.dismiss();
        activity.finish();
    }
}
