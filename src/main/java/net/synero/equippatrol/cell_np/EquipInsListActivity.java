/*
 * Runs one patrol session for a module: it opens or resumes a patrol on the server, lists the
 * returned patrol points in a searchable grid, opens reports for scanned devices, and closes the
 * patrol. initData reads the patrol id and module code from the Intent, and checkInsStatus then
 * shows one of two dialogs. Starting a patrol posts patrol-begin, stores the returned patrol_id in
 * insId and calls loadPatrolPoints, which fills the grid through showProjects. QR scan results and
 * refresh requests arrive as MsgEvent bus events on the main thread; a scan fetches device content
 * and opens ReportActivity. The end button posts patrol-end, and on success a sticky refresh event
 * is posted and the activity finishes. insId is the shared state across all of this: while it is
 * not -1, both back paths refuse to leave.
 */
package net.synero.equippatrol.cell_np;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.DateUtil;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.equippatrol.R;
import net.synero.equippatrol.report.ReportActivity;
import net.synero.qrcode.QrCodeActivity;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class EquipInsListActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridView = null;
    private SearchView searchView = null;
    private WaittingDialog waittingDialog = null;
    private EquipInsProjAdapter adapter = null;
    private JSONArray projects = null;
    /**
     * -1 means no patrol is open. It is set from the EQUIPINS_INSID extra, the saved bundle or the
     * patrol-begin response, and then sent as patrol_id when loading points, ending the patrol and
     * opening a report.
     */
    private int insId = -1;
    private Button endButton = null;
    private NormalDialog confirmDialog = null;
    /**
     * Package-visible so FinishDialogListener in the same package can dismiss it; onDestroy
     * dismisses it when it is set.
     */
    NormalDialog finishDialog = null;
    private NormalDialog startOrContinueDialog;
    private String appCode;  //模块（点）标识创建实例

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        // Needed for onEventMainThread to receive events; onDestroy unregisters it again.
        MsgEvent.register(this);

        if (savedInstanceState != null) {
            // Reads back the value that onSaveInstanceState writes under the same "GISID" key.
            insId = savedInstanceState.getInt("GISID");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("GISID", insId);
    }

    @Override
    public View.OnClickListener leftClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as onKeyDown: while a patrol id is held, the activity refuses to close
                // and shows a message instead.
                if (insId != -1) {
                    showMsgDialog(getString(R.string.ep_cannot_finish));
                } else {
                    finish();
                }
            }
        };
    }

    @Override
    public void initComponent() {
        setContentView(R.layout.ep_activity_position_and_cell);

        gridView = (GridView) findViewById(R.id.gdvList);
        searchView = (SearchView) findViewById(R.id.sv);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(queryTextListener);

        endButton = (Button) findViewById(R.id.btnEndIns);
        endButton.setOnClickListener(this);
        // Goes through the overridable getEndTextRes hook rather than a fixed resource.
        endButton.setText(getEndTextRes(mApp));

        waittingDialog = new WaittingDialog(this);
    }

    @Override
    public void initData() {
        setTitle(mApp.optString("APPNAME", "-"));

        setBtnSettingIcon(R.mipmap.ep_qrcode);
        setBtnSettingClickListener(this);

        // Falls back to -1 when the caller passed no open patrol.
        insId = getIntent().getIntExtra("EQUIPINS_INSID", -1);

        appCode = getIntent().getStringExtra("APPCODE");
        //测试当前模块是否已经开过点  否则开点结束点    如果已开点  则提示是开新的点还是继续操作
        checkInsStatus();
    }

    /**
     * With insId 12 and appCode "abc", the user chooses between a new patrol and continuing. With
     * insId 12 and appCode "sbxc", or with insId -1, only the start confirmation is shown, and
     * confirming it starts a new patrol that replaces insId.
     */
    private void checkInsStatus() {
        //点标识符为 sbxc 时候  不做规则判断
        if (insId != -1 && !appCode.equals("sbxc")) {
            //当前模块已经开点  提示是开新的点还是继续操作
            showStartOrContinueDialog();
        } else {
            //启动点提示框
            showStartConfirmDialog(getString(R.string.ep_start_or_not));
        }
    }

    //判断当前模块已经开点 ；
    private void showStartOrContinueDialog() {
        if (this == null || isFinishing()) return ;

        startOrContinueDialog = new NormalDialog(this);
        startOrContinueDialog.setCancelable(false);
        startOrContinueDialog.setCanceledOnTouchOutside(false);
        startOrContinueDialog
                .content(getString(R.string.ep_startnew_or_continue))
                .btnNum(2)
                .btnText(getString(R.string.ep_btn_startnew), getString(R.string.ep_btn_continue))
                .title(getString(R.string.common_tips))
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit())
                .show();

        // The first button starts a new patrol, so patrol-begin returns a fresh id that overwrites
        // insId. The second button keeps the current insId and only loads its points.
        startOrContinueDialog.setOnBtnClickL(
                //开靶
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        startOrContinueDialog.superDismiss();
                        //调用开靶接口
                        startPatrol();
                    }
                },
                //继续
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        startOrContinueDialog.cancel();
                        loadPatrolPoints();
                    }
                });
    }

    /**
     * Returns R.string.ep_end whatever appData holds; initComponent passes mApp.
     */
    public int getEndTextRes(JSONObject appData) {
        return R.string.ep_end;
    }

    /**
     * Fills the URL placeholders in turn. With USERID "u1", insId 12 and ID "P01" the query
     * becomes user_id=u1&patrol_id=12&pjcd=P01&is_duty=true; with insId -1 patrol_id is left
     * empty. A missing APPEXT, a network error, an unparseable body or an empty point list each
     * finish the activity.
     */
    private void loadPatrolPoints() {
        waittingDialog.show();

        String id = getIntent().getStringExtra("ID");

        JSONObject appextJo = mApp.optJSONObject("APPEXT");
        if (appextJo == null) {
            showToast(getString(R.string.ep_common_config_error));
            finish();
            return;
        }

        String url = appextJo.optString("ROOT_URL")
                + "/webapi/api/v1/slgc/patrol/device/point?user_id=@user_id@" +
                "&patrol_id=@patrol_id@&pjcd=@pjcd@&is_duty=@is_duty@";
        url = url.replace("@user_id@", SPUtils.get(this, "USERID", "").toString())
                .replace("@patrol_id@", insId == -1 ? "" : ("" + insId))
                .replace("@pjcd@", TextUtils.isEmpty(id) ? "" : id)
                .replace("@is_duty@", "true");

        // Tagging the request with this activity groups every call made here under one tag.
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                waittingDialog.cancel();

                showToast(getString(R.string.common_request_error));
                finish();
            }

            @Override
            public void onResponse(String response, int id) {
                waittingDialog.cancel();

                try {
                    JSONObject jo = new JSONObject(response);
                    // Kept as the full, unfiltered list that the search box filters against.
                    projects = jo.optJSONArray("data");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.common_dataparse_error));
                    finish();
                    return;
                }

                if (projects == null || projects.length() == 0) {
                    showToast(getString(R.string.ep_no_proj));
                    finish();
                } else {
                    showProjects(projects);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent event) {
        // MSG_PROJPOS_REFRESH is the tag endPatrol posts; here it reloads the points for the
        // current insId.
        if (event.getTag().equals("MSG_PROJPOS_REFRESH")) {
            loadPatrolPoints();
        } else if (event.getTag().equals("MSG_QRCODE_CALLBACK")) {
            // A QR scan result carries the scanned device id in the event's "device_id" entry.
            String device_id = (String) event.get("device_id");
            JSONObject appextJo = mApp.optJSONObject("APPEXT");
            String root_url = appextJo.optString("ROOT_URL");

            loadDeviceContent(device_id, root_url);
        }
    }

    public void loadDeviceContent(String device_id, String url) {
        // replace runs on the path literal before it is joined to url, so only the device
        // placeholder changes. With device_id "D7" the result is url +
        // "/webapi/api/v1/slgc/patrol/device/content?device_id=D7".
        String requestUrl = url + "/webapi/api/v1/slgc/patrol/device/content?device_id=@device_id@".replace("@device_id@", device_id);

        waittingDialog.show();

        OkHttpUtils.get().tag(this).url(requestUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                waittingDialog.cancel();
                // Unlike loadPatrolPoints, failures here only toast and leave the activity open.
                showToast(getString(R.string.common_request_error));
            }

            @Override
            public void onResponse(String response, int id) {
                waittingDialog.cancel();

                try {
                    JSONObject jo = new JSONObject(response).optJSONObject("data");

                    openReport(jo);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.common_dataparse_error));
                }
            }
        });
    }

    private void openReport(JSONObject jo) {
        // A device with no content_list entries has nothing to report on, so no report screen is
        // opened.
        JSONArray contents = jo.optJSONArray("content_list");
        if (contents == null || contents.length() == 0) {
            showToast(getString(R.string.ep_equip_no_items));
            return;
        }

        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("ID", jo.optString("device_id"));
        intent.putExtra("NAME", jo.optString("name"));
        intent.putExtra("ASSIGN_UID", getIntent().getStringExtra("ASSIGN_UID"));
        intent.putExtra("EQUIPINS_CONTENT", jo.optJSONArray("content_list").toString());
        // Sent as a String, so a patrol-less session passes "-1".
        intent.putExtra("EQUIPINS_INSID", "" + insId);

        // ReportActivity receives the whole module config serialized as JSON text.
        intent.putExtra("MODULECONFIG", mApp.toString());
        startActivity(intent);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag is the ViewHolder that EquipInsProjAdapter.getView sets. Padding cells hold
            // empty objects, so their content is null and they end in the ep_nopos toast.
            EquipInsProjAdapter.ViewHolder holder = (EquipInsProjAdapter.ViewHolder) view.getTag();

            JSONArray contents = holder.item.optJSONArray("content");
            if (contents == null || contents.length() == 0) {
                showToast(getString(R.string.ep_nopos));
                return;
            }

            //需要开启GPS
            if (!openGps(getString(R.string.ep_must_opengps))) return;
        }
    };

    @Override
    public void onClick(View view) {
        // The two ids are checked independently, so each handler is reached only by its own view.
        if (view.getId() == R.id.btnEndIns) {
            endPatrol();
        }

        if (view.getId() == R.id.btnSetting) {
            Intent intent = new Intent(this, QrCodeActivity.class);
            intent.putExtra("QRCODE_EVENT", 11);
            startActivity(intent);
        }
    }

    private void showProjects(JSONArray items) {
        adapter = new EquipInsProjAdapter(this, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        // The end button appears only once points have been shown, so a patrol cannot be ended
        // before its list loads.
        endButton.setVisibility(View.VISIBLE);
    }


    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters on every keystroke against the full projects list; submitting the query does
            // nothing extra.
            filterProjects(projects, newText);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * Matching is a case-sensitive substring test on "name", so "Pump" matches "Pump A" but not
     * "pump a". An empty filter hands the original projects array back to the adapter. Any other
     * text builds a new result array, so filtering never removes entries from projects.
     */
    private void filterProjects(JSONArray projects, String filterText) {
        if (projects == null) return;
        if (TextUtils.isEmpty(filterText)) {
            adapter.setData(projects);
            adapter.notifyDataSetChanged();
            return;
        }

        int length = projects.length();
        JSONArray result = new JSONArray();
        for (int i = 0; i < length; i++) {
            JSONObject jo = projects.optJSONObject(i);

            if (jo.optString("name").contains(filterText)) {
                result.put(jo);
            }
        }

        adapter.setData(result);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the patrol start and then chains into loadPatrolPoints with the new id. modular is the
     * part of APPCODE before the first "_": "abc_def" gives "abc", and an empty APPCODE gives "".
     */
    private void startPatrol() {
        waittingDialog.show();
        JSONObject appextJo = mApp.optJSONObject("APPEXT");
        if (appextJo == null) {
            waittingDialog.cancel();
            showToast(getString(R.string.ep_common_config_error));
            return;
        }
        String pjcd = getIntent().getStringExtra("ID");
        String url = appextJo.optString("ROOT_URL") + "/webapi/api/v2/slgc/patrol/device/patrol-begin";

        OkHttpUtils.post()
                .tag(this)
                .url(url)
                .addParams("pjcd", TextUtils.isEmpty(pjcd) ? "" : pjcd)
                .addParams("u_id", SPUtils.get(this, "USERID", "").toString())
                .addParams("patrol_begintime", DateUtil.formatDate(TimeService.getCurrentTime(), null))
                .addParams("modular", mApp.optString("APPCODE").split("_")[0])
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        waittingDialog.cancel();
                        showToast(getString(R.string.common_request_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        waittingDialog.cancel();
                        try {
                            JSONObject jo = new JSONObject(response).optJSONObject("data");
                            // No data object, or an empty one, means the server gave no patrol id,
                            // so the activity finishes.
                            if (jo == null || jo.length() <= 0) {
                                showToast(getString(R.string.ep_cannot_getinsid));
                                finish();
                            } else {
                                // A data object without patrol_id leaves insId at -1 before the
                                // points are loaded.
                                insId = jo.optInt("patrol_id", -1);
                                loadPatrolPoints();
                            }

                        } catch (Exception e) {
                            // Parse failures are only logged; the wait dialog is already closed
                            // and no points load.
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Ends the patrol identified by insId together with the same pjcd and modular values used at
     * start. Success requires data.data to be boolean true. A missing data object makes jd null,
     * and the resulting exception is caught and reported as ep_end_error.
     */
    private void endPatrol() {
        waittingDialog.show();

        String pjcd = getIntent().getStringExtra("ID");

        String url = mApp.optJSONObject("APPEXT").optString("ROOT_URL") + "/webapi/api/v2/slgc/patrol/device/patrol-end";

        OkHttpUtils.post()
                .tag(this)
                .url(url)
                .addParams("patrol_id", "" + insId)
                .addParams("patrol_endtime", DateUtil.formatDate(TimeService.getCurrentTime(), null))
                .addParams("pjcd", TextUtils.isEmpty(pjcd) ? "" : pjcd)
                .addParams("propose_id", getIntent().getStringExtra("PROPOSE_ID"))
                .addParams("modular", mApp.optString("APPCODE").split("_")[0])
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        waittingDialog.cancel();
                        showToast(getString(R.string.common_request_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        waittingDialog.cancel();
                        try {
                            JSONObject jo = new JSONObject(response);
                            JSONObject jd = jo.optJSONObject("data");

                            if (jd.optBoolean("data")) {
                                showToast(getString(R.string.ep_end_success));
                                // Posted sticky so that subscribers registering after this moment
                                // still receive the refresh.
                                MsgEvent.postSticky(new MsgEvent("MSG_PROJPOS_REFRESH"));
                                finish();
                            } else {
                                showToast(getString(R.string.ep_end_error));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.ep_end_error));
                        }
                    }
                });
    }

    /**
     * The left button (cancel) closes the activity without starting anything; the right button
     * (OK) starts a patrol.
     */
    private void showStartConfirmDialog(final String msg) {
        if (this == null || isFinishing()) return ;

        confirmDialog = new NormalDialog(this);
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog
                .content(msg)
                .btnNum(2)
                .btnText(getString(R.string.common_cancel), getString(R.string.common_ok))
                .title(getString(R.string.common_tips))
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit())
                .show();

        confirmDialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        confirmDialog.superDismiss();
                        finish();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        confirmDialog.cancel();
                        startPatrol();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a patrol is open, BACK never reaches super.onKeyDown, so the activity stays on
            // screen.
            if (insId != -1) {
                showMsgDialog(getString(R.string.ep_cannot_finish));
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops bus events from reaching this activity while it is being torn
        // down.
        MsgEvent.unregister(this);

        if (finishDialog != null) {
            finishDialog.superDismiss();
        }

        if (waittingDialog != null) {
            waittingDialog.superDismiss();
        }

        if (confirmDialog != null) {
            confirmDialog.superDismiss();
        }

        super.onDestroy();
    }
}
