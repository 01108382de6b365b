/*
 * Lists the user's projects with their device counts, fetched from the server, in a three-column
 * grid. The first entry's time_stamp seeds TimeService, which the patrol screen later uses for
 * begin and end times. Tapping a project opens a bottom sheet of patrol types built from that
 * project's JSON. Choosing a type opens PropertyInsCellActivity with the project code, type and
 * ids taken from the sheet's callback.
 */
package net.synero.waterstandardization.propertyIns_np;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.BottomDialog;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.baselibrary.widget.divider.DividerItemDecoration;
import net.synero.waterstandardization.R;
import net.synero.waterstandardization.propertyIns_np.adapter.PropertyInsListRecAdapter;
import net.synero.waterstandardization.propertyIns_np.adapter.PropertyInsTypeRecyclerViewAdapter;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * comment：巡查项目列表界面
 */
public class PropertyInsListActivity extends BaseActivity implements
        PropertyInsListRecAdapter.OnProjItemClickListener, PropertyInsTypeRecyclerViewAdapter.OnItemClickedListener {

    /**
     * Shown just before the request and cancelled in onAfter, whichever callback ran.
     */
    private WaittingDialog waitingDialog = null;

    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }

    @Override
    public void initComponent() {
        setContentView(R.layout.propertyins_activity_list);
        // 实例化Loading对话框
        this.waitingDialog = new WaittingDialog(this);
    }

    @Override
    public void initData() {
        this.setTitle(this.mApp.optString("APPNAME", "-"));
        loadProjectCount();
    }

    private void loadProjectCount() {
        JSONObject appExt = this.mApp.optJSONObject("APPEXT");
        // Without APPEXT there is no ROOT_URL; unlike the patrol screen, this one shows a dialog
        // and stays open.
        if ( appExt == null ) {
            showMsgDialog(getString(R.string.ins_common_config_error));
            return;
        }

        String url = appExt.optString("ROOT_URL") + "/webapi/api/v2/slgc/patrol/npwy/proj-device-count";
        // Shown only after the config check, so a config error never leaves a spinner running.
        waitingDialog.show();
        OkHttpUtils
                .get()
                .tag(this)
                .url(url)
                .addParams("u_id", SPUtils.get(this, "USERID", "").toString())
                .addParams("is_duty", "true")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showMsgDialog(getString(R.string.common_request_error));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // A missing "data" key yields null, which showProjectList treats the
                            // same as an empty list.
                            JSONArray projcounts = root.optJSONArray("data");
                            showProjectList(projcounts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMsgDialog(getString(R.string.common_dataparse_error));
                            return;
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // onAfter is the library hook that follows either onError or onResponse,
                        // so the dialog is cleared in both cases.
                        waitingDialog.cancel();
                    }
                });
    }

    private void showProjectList(JSONArray projectCounts) {
        // With no projects there is nothing to choose, so the screen closes.
        if ( projectCounts == null || projectCounts.length() == 0 ) {
            showToast(getString(R.string.patrol_no_proj));
            finish();
            return;
        }

        RecyclerView recProjList = (RecyclerView) findViewById(R.id.recProjList);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recProjList.setLayoutManager(layoutManager);
        PropertyInsListRecAdapter adapter = new PropertyInsListRecAdapter(projectCounts);
        adapter.setOnProjItemClickListener(this);
        recProjList.setHasFixedSize(true);
        recProjList.setAdapter(adapter);
        // Falls back to device time converted from milliseconds to whole seconds, for example
        // 5,250 ms becomes 5.
        startTimeService(projectCounts.optJSONObject(0).optLong("time_stamp", (new Date()).getTime()/1000));
    }

    private void startTimeService(long baseTime) {
        // When the service is not running, baseTime is set before startService so the new service
        // sees it. Otherwise baseTime is updated and a sticky MSG_TIMESERVICE_RESTART event is
        // posted.
        if(!AndroidUtil.isServiceRunning(this, TimeService.class.getName())){
            TimeService.baseTime = baseTime;
            startService(new Intent(this, TimeService.class));
        }
        else{
            MsgEvent msg = new MsgEvent("MSG_TIMESERVICE_RESTART");
            TimeService.baseTime = baseTime;
            MsgEvent.postSticky(msg);
        }
    }

    @Override
    public void onProjItemClick(JSONObject projObj) {
        // Null or empty project objects are ignored, so no sheet opens.
        if ( projObj == null || projObj.length() == 0 ) {
            return;
        }
        // 显示挑选巡查类型的窗口
        showTypeDialog(projObj);
    }

    /**
     * Kept in a field so onItemClicked can close the sheet once a type is chosen.
     */
    private BottomDialog typeDialog = null;
    public void showTypeDialog(JSONObject projObj) {
        View view = LayoutInflater.from(this).inflate(R.layout.pi_type_recview, null, false);
        RecyclerView recType = (RecyclerView) view.findViewById(R.id.pi_recType);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recType.setLayoutManager(linearLayoutManager);
        recType.setHasFixedSize(true);
        recType.setItemAnimator(new DefaultItemAnimator());
        recType.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.ins_recycleview_divider));
        // The type rows are built from the tapped project's JSON, and picks come back through
        // onItemClicked.
        PropertyInsTypeRecyclerViewAdapter adapter = new PropertyInsTypeRecyclerViewAdapter(projObj);
        adapter.setOnItemClickedListener(this);
        recType.setAdapter(adapter);
        startSoundService(R.raw.choice_ins_type);
        this.typeDialog = new BottomDialog(this, view, getString(R.string.ins_choice_instype));
        this.typeDialog.show();
    }

    @Override
    protected void onDestroy() {
        if ( this.waitingDialog != null ) {
            this.waitingDialog.superDismiss();
        }
        super.onDestroy();
    }

    /**
     * The cellCount is not used; the string type is what goes to the patrol screen as INSTYPE.
     */
    @Override
    public void onItemClicked(String projectCode, String projectName, String type, int patrolId, int cellCount, int proposeId) {
        // 关闭选择巡查类型窗口
        if ( this.typeDialog != null ) {
            // Closes the sheet before navigating so it is not left open behind the patrol screen.
            this.typeDialog.cancel();
        }
        // PropertyInsCellActivity reads ID as pjcd, INSTYPE as its title selector and patrol_type,
        // and PROPOSE_ID when ending a patrol.
        Intent intent = new Intent(this, PropertyInsCellActivity.class);
        intent.putExtra("ID", projectCode);
        intent.putExtra("PATROL_ID", patrolId);
        intent.putExtra("PROPOSE_ID", proposeId);
        intent.putExtra("PROJNAME", projectName);
        intent.putExtra("INSTYPE", type);
        // The module config is passed as JSON text under MODULECONFIG.
        intent.putExtra("MODULECONFIG", this.mApp.toString());
        startActivity(intent);
    }
}
