/*
 * Loads the patrol positions for the patrol type passed in the "INSTYPE" extra, shows them in a
 * grid, narrows them by search text and opens the detail screen for a position picked by QR scan.
 * initData reads the type, sets the title and calls loadPatrolData; its response fills the shared
 * positions array, and showList binds that array to the grid. Search changes call filterList on
 * positions, and MsgEvent messages either reload the data or look up a scanned position in it. The
 * activity registers on the event bus in onAfterInit and unregisters in onDestroy.
 */
package net.synero.dailymaintain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.flyco.dialog.widget.NormalDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.dailymaintain.adapter.DailyMaintainCellAdapter;
import net.synero.qrcode.QrCodeActivity;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class DailyMaintainCellActivity extends BaseActivity implements View.OnClickListener {
    private SearchView searchView = null;
    private GridView gridView;
    private WaittingDialog waittingDialog = null;
    private DailyMaintainCellAdapter adapter = null;
    /**
     * The full, unfiltered "data" array from the last successful load. Both search filtering and
     * QR lookup read from it, and each reload replaces it.
     */
    private JSONArray positions = null;

    private NormalDialog confirmDialog = null;
    private NormalDialog alertDialog = null;
    private boolean needLoad = true;

    /**
     * The patrol type code from the intent, sent as the patrol_type query value. Only "1" and "2"
     * map to a title.
     */
    String insType = "";

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        // Registration is needed for onEventMainThread to receive refresh and QR events, and
        // onDestroy undoes it.
        MsgEvent.register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initComponent() {
        setContentView(R.layout.dailymaintain_activity_cell);
        gridView = (GridView) findViewById(R.id.gdvList);
        searchView = (SearchView) findViewById(R.id.sv);
        // Keeps the search field expanded and ready for typing rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(queryListener);
        waittingDialog = new WaittingDialog(this);

    }

    /**
     * Chooses the title from insType: "1" gives the weekly patrol title, "2" the monthly one, and
     * any other value an empty string.
     */
    public String getPatrolTypeName() {
        if (insType.equals("1")) {
            return "每周巡查";
        } else if (insType.equals("2")) {
            return "每月巡查";
        } else {
            return "";
        }
    }

    @Override
    public void initData() {
        Intent it = getIntent();
        insType = it.getStringExtra("INSTYPE");
        setTitle(getPatrolTypeName());
        // The settings button becomes the QR entry point, and onClick starts the scanner.
        setBtnSettingIcon(R.mipmap.dm_qrcode);
        setBtnSettingClickListener(this);
        loadPatrolData();
    }

    private void loadPatrolData() {
        // The dialog is shown before the config check, so the missing-config path still closes the
        // activity.
        waittingDialog.show();
        JSONObject appExt = mApp.optJSONObject("APPEXT");
        if (appExt == null) {
            showToast(getString(R.string.ins_common_config_error));
            finish();
            return;
        }
        // The placeholder is replaced with insType, so type "2" gives
        // ".../patrol-data?patrol_type=2".
        String url = appExt.optString("ROOT_URL") + "/webapi/api/v1/slgc/device/wy/patrol-data?patrol_type=@patrol_type@";
        url = url.replace("@patrol_type@", insType);
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // With no data to show, a network failure closes the screen after the toast.
                waittingDialog.cancel();
                showToast(getString(R.string.common_request_error));
                finish();
            }

            @Override
            public void onResponse(String s, int i) {
                waittingDialog.cancel();
                try {
                    JSONObject obj = new JSONObject(s);
                    // optJSONArray gives null when "data" is missing or not an array, and the
                    // emptiness check below catches that case.
                    positions = obj.optJSONArray("data");
                } catch (Exception err) {
                    err.printStackTrace();
                    showToast(getString(R.string.common_dataparse_error));
                    finish();
                    return;
                }
                // A missing or empty list also closes the screen, so showList only ever gets at
                // least one position.
                if (positions == null || positions.length() == 0) {
                    showToast(getString(R.string.ins_no_proj));
                    finish();
                    return;
                }
                // showList creates a new adapter each time, so a reload replaces the grid
                // contents.
                showList(positions);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent msgEvent) {
        // Another screen can ask for a refresh, and this re-runs the whole server load.
        if (msgEvent.getTag().equals("MSG_PROJPOS_REFRESH")) {
            loadPatrolData();
        }
        if (msgEvent.getTag().equals("MSG_QRCODE_CALLBACK")) {
            // The scanned id arrives under the key "postion_id", spelled as in the position data
            // it is compared against.
            String positionId = (String) msgEvent.get("postion_id");
            if (!openDetailByPosition(positionId)) {
                showToast(getString(R.string.ins_position_no_items));
            }
        }
    }

    /**
     * Walks positions in order and compares each "postion_id" with the given id as a string. The
     * first match starts the detail screen, passing its id, its name, its patrol_info_list
     * serialized to a string and the module config, and the method returns true. If nothing
     * matches it returns false, and the caller shows a toast.
     */
    private boolean openDetailByPosition(String positionId) {
        for (int i = 0; i < positions.length(); i++) {
            JSONObject one = positions.optJSONObject(i);
            if (one.optString("postion_id").equals(positionId)) {
                Intent intent = new Intent(DailyMaintainCellActivity.this, DailyMaintainCellDetailActivity.class);
                intent.putExtra("ID", positions.optJSONObject(i).optString("postion_id"));
                intent.putExtra("NAME", positions.optJSONObject(i).optString("positionname"));
                intent.putExtra("EQUIPINS_CONTENT", positions.optJSONObject(i).optJSONArray("patrol_info_list").toString());
                intent.putExtra("MODULECONFIG", mApp.toString());
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DailyMaintainCellAdapter.ViewHolder viewHolder = (DailyMaintainCellAdapter.ViewHolder) view.getTag();
            JSONArray patrolInfoList = viewHolder.item.optJSONArray("patrol_info_list");
        }
    };

    @Override
    public void onClick(View v) {
        // btnLeft closes the screen. btnSetting opens the QR scanner with event code 12, and a
        // scanned id is handled through the MSG_QRCODE_CALLBACK branch of onEventMainThread.
        if (v.getId() == R.id.btnLeft) {
            finish();
        }
        if (v.getId() == R.id.btnSetting) {
            Intent infoActivity = new Intent(DailyMaintainCellActivity.this, QrCodeActivity.class);
            infoActivity.putExtra("QRCODE_EVENT", 12);
            startActivity(infoActivity);
        }
    }

    /**
     * Both methods return false, which leaves SearchView's default handling in place. Filtering
     * runs on every text change, and submitting does nothing extra.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering always starts from the full positions array rather than from the last
            // result, so deleting characters widens the list again.
            filterList(positions, newText);
            return false;
        }
    };

    /**
     * 展示巡查单元列表
     */
    private void showList(JSONArray patrolInfoNav) {

        adapter = new DailyMaintainCellAdapter(this, patrolInfoNav);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 列表过滤源数据
     *
     * @param source 原数据
     * @param query  搜索关键字
     */
    private void filterList(JSONArray source, String query) {
        // A null source means no data has loaded yet, so search input is ignored.
        if (source == null) return;
        // An empty query restores the whole source list in the grid.
        if (TextUtils.isEmpty(query)) {
            adapter.setData(source);
            adapter.notifyDataSetChanged();
            return;
        }

        int length = source.length();
        JSONArray targetJa = new JSONArray();

        for (int i = 0; i < length; i++) {
            JSONObject tmp = source.optJSONObject(i);
            // Case-sensitive substring match on "positionname". Matching items are shared with
            // source, not copied.
            if (tmp.optString("positionname").contains(query)) {
                targetJa.put(tmp);
            }
        }
        // The adapter gets a new array built from the matches, and positions itself is left
        // unchanged.
        adapter.setData(targetJa);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no event handler runs during teardown. The dialogs are then
        // dismissed so none stays attached to the destroyed activity.
        MsgEvent.unregister(this);
        if (alertDialog != null) {
            alertDialog.superDismiss();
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
