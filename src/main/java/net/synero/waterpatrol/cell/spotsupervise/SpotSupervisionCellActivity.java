/*
 * WaterPatrolCellActivity variant, reachable through its ARouter path. After base setup it
 * replaces the submit listener so that submit shows the check message built from the ss_ strings.
 * It sets a zero countdown and its own end label before the base initData runs, so both are in
 * place then.
 */
package net.synero.waterpatrol.cell.spotsupervise;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;

import net.synero.waterpatrol.R;
import net.synero.waterpatrol.cell.WaterPatrolCellActivity;

@Route(path = "/waterPartrol/spotSupervisionCell")
public class SpotSupervisionCellActivity extends WaterPatrolCellActivity {

    @Override
    public void initComponent() {
        super.initComponent();
        submitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showCheckMessage(getString(R.string.ss_check_msg1), getString(R.string.ss_check_msg2));
            }
        };
    }

    @Override
    public void initData() {
        setCountDownMillis(0);
        setEndLabel(getString(R.string.ss_end));
        super.initData();
    }

}
