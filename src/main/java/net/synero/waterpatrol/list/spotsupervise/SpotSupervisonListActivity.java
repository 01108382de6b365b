/*
 * Routed spot-supervision list screen that reuses the shared patrol list activity, calling
 * setDuty(false) and giving setRoutePath the spot-supervision cell route after the parent's
 * onCreate.
 */
package net.synero.waterpatrol.list.spotsupervise;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;

import net.synero.waterpatrol.list.WaterPartrolListActivity;

@Route(path = "/waterPartrol/spotSupervison")
public class SpotSupervisonListActivity extends WaterPartrolListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDuty(false);
        setRoutePath("/waterPartrol/spotSupervisionCell");
    }


}
