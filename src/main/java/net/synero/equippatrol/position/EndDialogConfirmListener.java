/*
 * Dismisses the position screen's end dialog and then closes that screen when the confirm button
 * is pressed.
 */
package net.synero.equippatrol.position;

import com.flyco.dialog.listener.OnBtnClickL;

/**
  *Description：巡检任务结束对话框的确定按钮
  */
class EndDialogConfirmListener implements OnBtnClickL {
    EquipPatrolPositionActivity activity;

    @Override
    public void onBtnClick() {
        activity.endDialog.dismiss();
        activity.finish();
    }
}
