package net.synero.waterstandardization.propertyIns_np;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * Confirm handler for the exit dialog: closes it and finishes the activity.
 */
class PropertyInsCellActivity$7 implements OnBtnClickL {

    PropertyInsCellActivity activity;

    @Override
    public void a() {
        activity.exitDialog.dismiss();
        activity.finish();
    }
}
