/*
 * WaterPatrolCellActivity variant, reachable through its ARouter path. After base setup it swaps
 * the submit listener so that submit shows the check message built from the sm_ strings. The zero
 * countdown and its end label are set before the base initData runs, so both apply there.
 */
package net.synero.waterpatrol.cell.supervise;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;

import net.synero.waterpatrol.R;
import net.synero.waterpatrol.cell.WaterPatrolCellActivity;

@Route(path = "/waterPartrol/superviseCell")
public class SuperviseCellActivity extends WaterPatrolCellActivity {

    @Override
    public void initComponent() {
        super.initComponent();
        submitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showCheckMessage(getString(R.string.sm_check_msg1), getString(R.string.sm_check_msg2));
            }
        };
    }

    @Override
    public void initData() {
        setCountDownMillis(0);
        setEndLabel(getString(R.string.sm_end));
        super.initData();
    }

}
