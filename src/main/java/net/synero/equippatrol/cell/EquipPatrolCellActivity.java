/*
 * Shows the patrol cells for one position in a grid, lets the user filter them by name with a
 * search box, and opens a report screen for a tapped cell. initData reads the cell list, position,
 * patrol id and other parameters from the launching intent and passes them to showCells, which
 * keeps only cells whose "position" matches. A "MSG_PROJPOS_REFRESH" event makes the presenter
 * reload cells from the server, and the result comes back through showCells. The same event sets
 * needRefresh, so exit then reposts a sticky refresh event carrying patrolId. patrolId is also
 * saved in the instance state under "GISID".
 */
package net.synero.equippatrol.cell;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.equippatrol.R;
import net.synero.equippatrol.report.ReportActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipPatrolCellActivity extends BaseActivity<EquipPatrolCellPresenter> implements View.OnClickListener,
        EquipPatrolCellView{
    private SearchView searchView = null;
    private GridView gridView;
    private WaittingDialog waitingDialog = null;
    private EquipPatrolCellAdapter adapter = null;
    /**
     * Cells of the current position. Search filtering always starts from this array, and the first
     * adapter holds this same array, so its padding of up to two empty objects also ends up here.
     */
    private JSONArray positionCells = null;
    private int patrolId = -1;
    private NormalDialog confirmDialog = null;
    NormalDialog exitDialog = null;

    String pjcd="";
    String appCode;
    String userId="";
    String isDuty="true";

    /**
     * Becomes true once a refresh event arrives, and makes exit post its own sticky refresh event
     * for the previous screen.
     */
    boolean needRefresh = false;

    private JSONArray cellList = null;   //所有部位
    private String position;

    /**
     * "CLICK" lets a tapped cell open the report screen, while "QRCODE" makes item clicks do
     * nothing.
     */
    private String enterNextType = "CLICK";


    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            patrolId = savedInstanceState.getInt("GISID");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("GISID", patrolId);
    }

    @Override
    public void initComponent() {
        MsgEvent.register(this);
        setContentView(R.layout.ep_activity_position_and_cell);
        gridView = (GridView) findViewById(R.id.gdvList);

        searchView = (SearchView) findViewById(R.id.sv);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(queryTextListener);

        waitingDialog = new WaittingDialog(this);
        mPresenter = new EquipPatrolCellPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initData() {
        setTitle(getIntent().getStringExtra("POSITION"));

        // Keeps the text before the first underscore, so an APPCODE of "EP_01" yields "EP".
        appCode = mApp.optString("APPCODE").split("_")[0];
        pjcd = getIntent().getStringExtra("PJCD");
        patrolId = getIntent().getIntExtra("PATROL_ID", -1);
        userId = SPUtils.get(this, "USERID", "").toString();
        try {
            cellList = new JSONArray(getIntent().getStringExtra("CELLLIST"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read from the app extension config, with "CLICK" used when the key is absent.
        enterNextType = getAppExt().optString("ENTERNEXT_TYPE", "CLICK");
        isDuty = getIntent().getStringExtra("ISDUTY");
        position = getIntent().getStringExtra("POSITION");
        showCells(cellList);
    }


    @Override
    public View.OnClickListener leftClickListener() {
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            exit();
        }
    }

    /**
     * The event's "GIS_ID" string becomes the patrolId argument of the reload, and the presenter
     * shows the loading dialog before the request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent event) {
        if (event.getTag().equals("MSG_PROJPOS_REFRESH")) {
            needRefresh = true;
            String gisId = (String) event.get("GIS_ID");
            mPresenter.loadCells(gisId, userId, pjcd, getAppExt(), isDuty);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (EquipPatrolCellActivity.this.enterNextType.equals("QRCODE")) {
                return;
            }
            // The tag carries the JSONObject that the adapter bound last, so it matches the row's
            // current data. Padding cells are empty objects without "content", so tapping one
            // shows the no-item toast.
            EquipPatrolCellAdapter.ViewHolder holder = (EquipPatrolCellAdapter.ViewHolder) view.getTag();
            JSONArray content = holder.item.optJSONArray("content");
            if (content == null || content.length() == 0) {
                EquipPatrolCellActivity.this.showToast(getString(R.string.ep_noitem));
                return;
            }
            Intent intent = new Intent(EquipPatrolCellActivity.this, ReportActivity.class);
            intent.putExtra("ID", holder.item.optString("id"));
            intent.putExtra("NAME", holder.item.optString("name"));
            intent.putExtra("ASSIGN_UID", getIntent().getStringExtra("ASSIGN_UID"));
            intent.putExtra("EQUIPINS_CONTENT", content.toString());
            // Sent as a string, so a patrolId of 42 becomes "42".
            intent.putExtra("EQUIPINS_INSID", patrolId + "");
            intent.putExtra("MODULECONFIG", mApp.toString());
            EquipPatrolCellActivity.this.startActivity(intent);
        }
    };

    /**
     * 搜索框列表项目过滤
     */
    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the default, since filtering already
            // happens on every text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs on each keystroke against the position's cells, not against the
            // previously filtered list.
            filterCells(positionCells, newText);
            return false;
        }
    };

    private OnBtnClickL exitBtnClickL = new OnBtnClickL() {
        @Override
        public void onBtnClick() {
            // exitDialog must have been assigned before this listener fires, because it is
            // dereferenced without a check.
            exitDialog.dismiss();
            finish();
        }
    };

    /**
     * Matches are case-sensitive substrings of "name", so "pump" matches "Main pump A" but "Pump"
     * does not. An empty keyword restores the whole array, and a null array does nothing.
     */
    private void filterCells(JSONArray array, String keyword) {
        if (array == null) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            adapter.setCells(array);
            adapter.notifyDataSetChanged();
            return;
        }
        int length = array.length();
        JSONArray result = new JSONArray();
        for (int i = 0; i < length; i++) {
            JSONObject item = array.optJSONObject(i);
            if (item.optString("name").contains(keyword)) {
                result.put(item);
            }
        }
        adapter.setCells(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // exit() finishes the activity, and the key is still passed on to super.
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void exit() {
        if (needRefresh) {
            MsgEvent event = new MsgEvent("MSG_PROJPOS_REFRESH");
            event.put("GIS_ID", patrolId + "");
            // Posted sticky so that a subscriber that registers later still receives it, with
            // GIS_ID holding patrolId as a string.
            MsgEvent.postSticky(event);
        }
        finish();
    }

    @Override
    public void showCells(JSONArray cells) {
        // Each call, including a server reload, builds a new adapter from the full position list,
        // so any search text currently typed is not applied again.
        filterByPosition(cells);       //筛选特定部位
        adapter = new EquipPatrolCellAdapter(this, positionCells);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
    }

    private void filterByPosition(JSONArray cells) {      //筛选特定部位
        positionCells = new JSONArray();
        for (int i = 0; i < cells.length(); i++) {
            // The comparison is exact string equality between each cell's "position" and the
            // POSITION extra from the intent.
            if (cells.optJSONObject(i).optString("position").equals(position)) {
                positionCells.put(cells.optJSONObject(i));
            }
        }
    }

    @Override
    public void showLoading() {
        waitingDialog.show();
    }

    @Override
    public void hideLoading() {
        waitingDialog.cancel();
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showMessageRes(int msgId) {
        showToast(getString(msgId));
    }

    @Override
    public void showErrorRes(int msgId) {
        // Errors are shown in a message dialog, while showMessage and showMessageRes use toasts.
        showMsgDialog(getString(msgId));
    }

    @Override
    protected void onDestroy() {
        // Unregisters from events, then dismisses only the dialogs that were actually created,
        // since confirmDialog and exitDialog may still be null.
        MsgEvent.unregister(this);
        if(exitDialog!=null) exitDialog.superDismiss();
        if(waitingDialog!=null) waitingDialog.superDismiss();
        if(confirmDialog!=null) confirmDialog.superDismiss();
        super.onDestroy();
    }
}
