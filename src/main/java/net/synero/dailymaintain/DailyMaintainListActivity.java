/*
 * Entry screen routed at "/dailymaintain/common". It loads the projects for the stored USERID,
 * shows them in a three-column grid and seeds TimeService with the server timestamp. Tapping a
 * project calls checkPatrolType, which queries basic/data for that project and today's TimeService
 * date. A non-empty result opens a bottom dialog for choosing the patrol type, and the choice
 * launches DailyMaintainCellActivity. Both requests share waitingDialog: it is shown before each
 * request and cancelled in onAfter.
 */
package net.synero.dailymaintain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.util.DateUtil;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.BottomDialog;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.baselibrary.widget.divider.DividerItemDecoration;
import net.synero.dailymaintain.adapter.DailyMaintainListRecAdapter;
import net.synero.dailymaintain.adapter.DailyMaintainTypeRecyclerViewAdapter;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/dailymaintain/common")
public class DailyMaintainListActivity extends BaseActivity implements DailyMaintainListRecAdapter.OnProjItemClickListener, DailyMaintainTypeRecyclerViewAdapter.OnItemClickedListener {

    /**
     * One waiting dialog is reused for both network requests.
     */
    private WaittingDialog waitingDialog = null;
    /**
     * Kept in a field so onItemClicked can close the chooser after a type is picked.
     */
    private BottomDialog typeDialog = null;

    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }

    @Override
    public void initComponent() {
        setContentView(R.layout.dailymaintain_activity_list);
        waitingDialog = new WaittingDialog(this);
    }

    @Override
    public void initData() {
        // Falls back to "-" when the config has no APPNAME.
        setTitle(mApp.optString("APPNAME", "-"));
        loadProjects();
    }

    private void loadProjects() {
        JSONObject appExt = mApp.optJSONObject("APPEXT");
        // Without APPEXT this screen shows a dialog and stays open.
        if (appExt == null) {
            showMsgDialog(getString(R.string.ins_common_config_error));
            return;
        }
        String url = appExt.optString("ROOT_URL") + "/webapi/api/v1/slgc/device/wy/pj-list";
        waitingDialog.show();
        // The user id comes from SharedPreferences under "USERID", with an empty string when it is
        // not set.
        OkHttpUtils.get().tag(this).url(url)
                .addParams("u_id", SPUtils.get(this, "USERID", "").toString())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                showMsgDialog(getString(R.string.common_request_error));
                e.printStackTrace();
            }

            @Override
            public void onResponse(String s, int i) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // A missing "data" array becomes null, and showProjects then closes the
                    // screen.
                    showProjects(obj.optJSONArray("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMsgDialog(getString(R.string.common_dataparse_error));
                }
            }

            @Override
            public void onAfter(int i) {
                super.onAfter(i);
                waitingDialog.cancel();
            }
        });
    }

    /**
     * 发起网络请求检查该巡查项目的巡查类型
     */
    private void checkPatrolType(JSONObject selectedItem) {
        JSONObject appExt = mApp.optJSONObject("APPEXT");
        if (appExt == null) {
            showMsgDialog(getString(R.string.ins_common_config_error));
            return;
        }
        // The project code identifies the project in the request.
        String xmbh = selectedItem.optString("pjcd");
        String url = appExt.optString("ROOT_URL") + "/webapi/api/v1.1/basic/data";
        waitingDialog.show();
        // The date comes from TimeService, formatted yyyy-MM-dd, and startTimeService seeds that
        // service with the server timestamp.
        OkHttpUtils.get().tag(this).url(url)
                .addParams("key", "s_assign_uid_np")
                .addParams("pjcd", xmbh)
                .addParams("date", DateUtil.formatDate(TimeService.getCurrentTime(),"yyyy-MM-dd"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                showMsgDialog(getString(R.string.common_request_error));
                e.printStackTrace();
            }

            @Override
            public void onResponse(String s, int i) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // getJSONArray throws when "data" is missing, so that case is reported as a
                    // parse error by the catch below.
                    JSONArray data = obj.getJSONArray("data");
                    //若有值则打开巡查类型选择对话框
                    if (data.length() > 0) {
                        showTypeChooser(selectedItem);
                    } else {
                        showMsgDialog(getString(R.string.dm_no_watch));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMsgDialog(getString(R.string.common_dataparse_error));
                }
            }

            @Override
            public void onAfter(int i) {
                super.onAfter(i);
                waitingDialog.cancel();
            }
        });
    }

    private void showProjects(JSONArray projects) {
        // With no projects there is nothing to pick, so the screen closes after a toast.
        if (projects == null || projects.length() == 0) {
            showToast(getString(R.string.patrol_no_proj));
            finish();
            return;
        }
        RecyclerView recProjList = (RecyclerView) findViewById(R.id.recProjList);
        recProjList.setLayoutManager(new GridLayoutManager(this, 3));
        DailyMaintainListRecAdapter adapter = new DailyMaintainListRecAdapter(projects);
        adapter.setOnItemClickListener(this);
        recProjList.setHasFixedSize(true);
        recProjList.setAdapter(adapter);
        //启动时间服务
        startTimeService(projects.optJSONObject(0).optLong("time_stamp", new Date().getTime() / 1000));
    }

    private void startTimeService(long timeStamp) {
        // baseTime is set before the service starts or the restart event is posted, so either path
        // sees the new value. A sticky post keeps the event available to subscribers that register
        // later.
        if (!AndroidUtil.isServiceRunning(this, TimeService.class.getName())) {
            TimeService.baseTime = timeStamp;
            startService(new Intent(this, TimeService.class));
        } else {
            MsgEvent timeServiceMsgEvt = new MsgEvent("MSG_TIMESERVICE_RESTART");
            TimeService.baseTime = timeStamp;
            MsgEvent.postSticky(timeServiceMsgEvt);
        }

    }

    @Override
    public void onItemClick(JSONObject item) {
        // A null or empty item is ignored and no request is sent.
        if (item == null || item.length() == 0) {
            return;
        }

        checkPatrolType(item);
    }

    public void showTypeChooser(JSONObject item) {
        // The chooser layout is inflated with no parent and placed in a BottomDialog.
        View v = LayoutInflater.from(this).inflate(R.layout.pi_type_recview, null, false);
        RecyclerView rec = (RecyclerView) v.findViewById(R.id.pi_recType);
        rec.setLayoutManager(new LinearLayoutManager(this));
        rec.setHasFixedSize(true);
        rec.setItemAnimator(new DefaultItemAnimator());
        rec.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.dm_recycleview_divider));
        DailyMaintainTypeRecyclerViewAdapter adapter = new DailyMaintainTypeRecyclerViewAdapter(item);
        adapter.setOnItemClickedListener(this);
        rec.setAdapter(adapter);

        // Passes the choice_ins_type raw resource to startSoundService before the dialog appears.
        startSoundService(R.raw.choice_ins_type);
        typeDialog = new BottomDialog(this, v, getString(R.string.dm_choice_instype));
        typeDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the waiting dialog so it does not stay attached to the destroyed activity.
        if (waitingDialog != null) {
            waitingDialog.superDismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClicked(String pjcd, String pjmc, String type, int patrolId, int cellCount, int proposeId) {
        if (typeDialog != null) {
            typeDialog.cancel();
        }
        Intent intent = new Intent(DailyMaintainListActivity.this, DailyMaintainCellActivity.class);
        intent.putExtra("ID", pjcd);
        intent.putExtra("PATROL_ID",patrolId);
        intent.putExtra("PROPOSE_ID",proposeId);
        intent.putExtra("PROJNAME", pjmc);
        intent.putExtra("INSTYPE", type);
        intent.putExtra("MODULECONFIG", mApp.toString());
        startActivity(intent);
    }
}
