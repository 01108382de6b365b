/*
 * Routed supervision list screen built on the shared patrol list activity, with duty off and the
 * supervise cell route set after the parent's onCreate. It overrides cell navigation so the screen
 * that opens depends on the row's inspection type.
 */
package net.synero.waterpatrol.list.supervise;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import net.synero.waterpatrol.list.WaterPartrolListActivity;

import org.json.JSONObject;

@Route(path = "/waterPartrol/supervision")
public class SupervisionListActivity extends WaterPartrolListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDuty(false);
        setRoutePath("/waterPartrol/superviseCell");
    }


    @Override
    public void navigateToCell(String routePath, String id, String projName, String insType, int patrolId,JSONObject jsonObject) {
        // Type "7" uses the parent's navigation with the given route; type "8" ignores routePath
        // and opens the cell_jdkh screen; any other type opens nothing. A null insType throws
        // here.
        if (insType.equals("7")){
            super.navigateToCell(routePath,id,projName,insType,patrolId,jsonObject);
        }else if (insType.equals("8")){
            Log.e("SupervisionListActivity",  "goNextActivity: " + jsonObject.optInt("propose_uid"));
            Log.e("SupervisionListActivity",  "goNextActivity: " + jsonObject.optInt("assign_uid"));
            // optInt yields 0 for a missing key, so an absent propose_id or assign_uid is sent as
            // the string "0".
            ARouter.getInstance().build("/equipPatrol/cell_jdkh").withString("ID",id)
                    .withString("PROJNAME",projName)
                    .withString("INSTYPE", insType)
                    .withInt("PATROL_ID",patrolId)
                    .withString("MODULECONFIG",mApp.toString())
                    .withString("USER_INFO",mUserInfo.toString())
                    .withString("PROPOSE_ID",jsonObject.optInt("propose_id")+"")
                    .withString("ASSIGN_UID",jsonObject.optInt("assign_uid")+"")
                    .navigation();
        }

    }

}
