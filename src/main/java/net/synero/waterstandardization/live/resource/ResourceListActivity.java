/*
 * Android screen that shows one level of the VMS resource tree and lets the user go deeper into
 * it. Without an intent extra it logs in first: fetchServInfo gets the server's line list on a
 * thread, logs in over the first line and stores the ServInfo in TempData, then posts code 14,
 * which starts the root query. With a control-unit or region extra it queries that node straight
 * away. ResourceControl calls onMessage from its worker thread, and onMessage forwards the code
 * and list to MsgHandler, so the adapter and the dialog are only touched on the handler's thread.
 */
package net.synero.waterstandardization.live.resource;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.hikvision.vmsnetsdk.LineInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.hikvision.vmsnetsdk.XMLParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.waterstandardization.R;
import net.synero.waterstandardization.live.callbacks.MsgCallback;
import net.synero.waterstandardization.live.config.TempData;

import org.json.JSONObject;

public class ResourceListActivity extends BaseActivity implements MsgCallback {

    // 1: 控制单元, 2: 区域, 3: 根控制单元
    private int mode = 3;
    private WaittingDialog dialog = null;
    /**
     * Built during construction without a Looper argument, so it is bound to the thread that
     * creates the activity.
     */
    private MsgHandler handler = new MsgHandler();
    private ListView listView;
    private ResourceListAdapter adapter;
    private ResourceControl control;
    private int controlUnitId;
    private int regionId;

    @Override
    public void initComponent() {

        // handleIntent shows the dialog that initViews creates, so initViews must have run before
        // handleIntent.
        setContentView(R.layout.ctrl_unit_list);

        initViews();
    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {

        setTitle(getString(R.string.live_list));

        loadServerConfig();

        handleIntent();
    }

    /**
     * Copies the server address and account from the APPEXT object of mApp into TempData, with an
     * empty string for each missing key; when APPEXT is missing or empty, TempData keeps its
     * current values.
     */
    private void loadServerConfig() {
        TempData temp = TempData.getInstance();
        JSONObject appext = mApp.optJSONObject("APPEXT");
        if (appext == null || appext.length() == 0) {
            return;
        }
        temp.setServerAddr(appext.optString("SERVER_ADDR", ""));
        temp.setAccountName(appext.optString("USERNAME", ""));
        temp.setAccountPassword(appext.optString("PASSWORD", ""));
    }

    /**
     * 获取传入的控制单元或目录参数.
     */
    private void handleIntent() {

        // The extras are checked in this order, so an intent that carries both ids is treated as a
        // control-unit query.
        Intent intent = getIntent();

        if (intent.hasExtra("control_unit_id")) {
            mode = 1;

            controlUnitId = intent.getIntExtra("control_unit_id", 0);

            startResourceQuery();
        } else if (intent.hasExtra("region_id")) {
            mode = 2;

            regionId = intent.getIntExtra("region_id", 0);

            dialog.show();
            startResourceQuery();
        } else {
            mode = 3;
            // Root mode logs in first; the query itself only starts once MsgHandler receives code
            // 14.
            fetchServInfo();
        }
    }

    private void fetchServInfo() {
        dialog.show();
        new Thread(){
            @Override
            public void run() {
                List<LineInfo> serverLineInfo=new ArrayList<>();
                // Blocking network call, hence the separate thread; results come back only as
                // handler messages.
                boolean linesOk = VMSNetSDK.getInstance().getLineList(TempData.getInstance().getServerAddr(), serverLineInfo);
                if (linesOk) {
                    if (serverLineInfo.size() > 0) {
                        // Only the first line is used; an empty line list is reported as code 11,
                        // the same as a failed call.
                        LineInfo line = serverLineInfo.get(0);//线路信息
                        // The device address is passed to login together with the chosen line id.
                        String macAddr = getDeviceMac();
                        ServInfo servInfo = new ServInfo();
                        boolean isOk = VMSNetSDK.getInstance().login(TempData.getInstance().getServerAddr(), TempData.getInstance().getAccountName(), TempData.getInstance().getAccountPassword(), line.lineID, macAddr, servInfo);//返回服务器测VMS服务器的登录信息
                        TempData.getInstance().setServInfo(servInfo);
                        // Code 15 (login failed) is handled like 11: a toast, then the screen closes.
                        handler.sendEmptyMessage(isOk?14:15);
                    } else {
                        handler.sendEmptyMessage(11);
                    }
                } else {
                    handler.sendEmptyMessage(11);
                }
            }
        }.start();

    }

    /**
     * 提示控制单元和目录查询失败.
     */
    private void showFetchFailed() {
        // Fills the string resource with the last error text reported by the SDK's XMLParser.
        String tip = getString(R.string.fetch_reslist_failed, XMLParser.getLastError());
        showToast(tip);
    }

    /**
     * 列表展示控制单元和目录信息.
     *
     * @param items 控制单元和目录集合
     */
    private void showList(List<Object> items) {
        // A null or empty result only shows a toast and leaves the adapter's previous items in
        // place.
        if (items == null || items.isEmpty()) {
            showToast(getString(R.string.no_data_tip));
        } else {
            adapter.setItems(items);
        }
    }

    /**
     * 启动线程查询控制单元或目录信息.
     */
    private void startResourceQuery() {

        // A new ResourceControl is made for each query with this activity as its callback, so
        // results arrive through onMessage.
        control = new ResourceControl();
        control.setCallback(this);

        Runnable task = new Runnable() {

            @Override
            public void run() {

                // In mode 3 the id stays 0, and dispatch does not use it for the root query.
                int id = 0;
                if (1 == mode) {
                    id = controlUnitId;
                } else if (2 == mode) {
                    id = regionId;
                }

                control.dispatch(mode, id);
            }
        };

        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * 初始化界面.
     */
    private void initViews() {

        dialog = new WaittingDialog(this);
        listView = (ListView) findViewById(R.id.ctrlunit_list);
        adapter = new ResourceListAdapter(this);

        listView.setAdapter(adapter);
    }

    @Override
    public void onMessage(int code, Object obj) {

        // Called on the worker thread; wrapping the code and list in a Message moves their
        // handling onto MsgHandler's thread.
        Message msg = new Message();
        msg.what = code;
        msg.obj = obj;

        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private final class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes 0, 5 and 9 are the success codes of the root, control-unit and region queries,
            // and 1, 6 and 10 are their failure codes.
            switch (msg.what) {
                // 查询成功
                case 0:
                case 5:
                case 9:

                    // Unchecked cast: for code 0 the list holds ControlUnitInfo objects, and for 5
                    // and 9 it holds a mix of units, regions and cameras, all of which the adapter
                    // can label.
                    List<Object> items = (List<Object>) msg.obj;
                    showList(items);

                    dialog.cancel();
                    break;

                // 查询失败
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 10:
                    showFetchFailed();

                    dialog.cancel();
                    break;

                // 登录成功
                case 14:
                    dialog.cancel();
                    // Login succeeded in mode 3, so this starts the root control-unit query.
                    startResourceQuery();
                    break;
                // 获取线路失败
                case 11:
                case 15:
                    dialog.cancel();
                    showToast(getString(R.string.live_login_failed));
                    finish();
                    break;

                default:
                    break;
            }
        }
    }


    protected String getDeviceMac() {

        // Falls back to getDeviceUuid when there is no connection info or no MAC string.
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String address = info != null ? info.getMacAddress() : null;
        if (address == null) {
            address = getDeviceUuid();
        }
        return address;
    }

    public String getDeviceUuid() {

        // Locks on the class, so calls from any instance run one at a time.
        synchronized (ResourceListActivity.class) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            try {
                // A null ANDROID_ID, or the one fixed value compared here, falls back to the
                // telephony device id; if that is null too, a random UUID is returned, which
                // differs on each call.
                if (androidId == null || "9774d56d682e549c".equals(androidId)) {
                    final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    String imei = tm.getDeviceId();
                    if (imei != null) {
                        // nameUUIDFromBytes builds a name-based UUID, so the same id string always
                        // yields the same UUID.
                        return UUID.nameUUIDFromBytes(imei.getBytes("utf8")).toString();
                    } else {
                        return UUID.randomUUID().toString();
                    }
                } else {
                    return UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                }
            } catch (UnsupportedEncodingException e) {
                // The charset name is supported on Java platforms, so this wrapper is not expected
                // to be reached.
                throw new RuntimeException(e);
            }
        }
    }
}
