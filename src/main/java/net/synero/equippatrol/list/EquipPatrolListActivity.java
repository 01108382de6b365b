/*
 * Shows the patrol projects returned by the server in a grid and opens the matching patrol screen
 * when one is chosen. initComponent builds the grid, waiting dialog and presenter. initData, which
 * needs both, reads the config and asks the presenter for projects with the current duty flag. The
 * presenter answers through showProjects, openUrgencyDialog, openProject and the message methods.
 * The duty flag is shared state: the urgency dialog clears it, and every later reload and opened
 * project uses the new value.
 */
package net.synero.equippatrol.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.AndroidUtil;
import net.synero.baselibrary.widget.dialog.BottomDialog;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.equippatrol.R;
import net.synero.equippatrol.cell_np.EquipInsListActivity;
import net.synero.equippatrol.position.EquipPatrolPositionActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@Route(path = "/equipPatrol/common")
public class EquipPatrolListActivity extends BaseActivity<EquipPatrolListPresenter> implements EquipPatrolListAdapter.ShowWPListDialogListener, EquipPatrolListView{
    EquipPatrolListAdapter adapter;
    private GridView gridView;

    private BottomDialog bottomDialog = null;

    private WaittingDialog waitingDialog = null;

    private NormalDialog normalDialog = null;

    /**
     * Filled from ALLOW_TEM in initData. The presenter reads it through isAllowTem to choose
     * between closing the screen and offering the urgency or no-department path when no projects
     * come back.
     */
    private boolean allowTem = true;
    /**
     * Starts true and is only set false by the confirm button of the urgency dialog. It is sent as
     * is_duty on every reload and passed to the next screen as the string "true" or "false".
     */
    private boolean duty= true;

    /**
     * The cell's tag is the ViewHolder set by the adapter in getView. Its project may be an empty
     * padding object, which validateAndOpenProject ignores.
     */
    private AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EquipPatrolListAdapter.ViewHolder holder = (EquipPatrolListAdapter.ViewHolder) view.getTag();
            startPatrolIfGpsOn(holder.project);
        }
    };

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        startSoundService(-1);
    }

    @Override
    public void initComponent() {
        // Registration lets onEventMainThread receive refresh events; onDestroy unregisters.
        MsgEvent.register(this);
        setContentView(R.layout.ep_activity_list);
        gridView = (GridView) findViewById(R.id.gdvList);
        waitingDialog = new WaittingDialog(this);
        mPresenter = new EquipPatrolListPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initData() {

        // A missing ALLOW_TEM key counts as allowed.
        allowTem = getAppExt().optBoolean("ALLOW_TEM", true);

        String title = mApp.optString("APPNAME", "-");
        setTitle(title);

        // The request is asynchronous; its result arrives later through the presenter callbacks.
        mPresenter.loadProjects(mApp, duty);

        adapter = new EquipPatrolListAdapter(this, null);
        adapter.setListener(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * A refresh reloads with the current duty value, so after the urgency dialog is confirmed,
     * refreshes keep requesting with is_duty=false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent event){
        String tag = event.getTag();
        if(tag.equals("MSG_PROJPOS_REFRESH")){
            mPresenter.loadProjects(mApp,duty);
        }
    }

    /**
     * 紧急预案响应
     * */
    private void showUrgencyDialog() {
        // Plays the no-inspection sound, then builds or reuses the dialog. Both branches configure
        // it identically; a new NormalDialog is created only the first time.
        startSoundService(R.raw.no_inspect);
        if (normalDialog != null) {
            normalDialog.setCancelable(false);
            normalDialog.setCanceledOnTouchOutside(false);
            normalDialog.content(getString(R.string.ep_start_urgency)).btnNum(2)
                    .btnText(getString(R.string.common_cancel),
                            getString(R.string.common_ok))
                    .title((getString(R.string.common_tips))).showAnim(new BounceTopEnter()).dismissAnim(new SlideBottomExit())
                    .show();

            // The first listener belongs to the cancel-labelled button and closes this screen. The
            // second belongs to the OK button and retries the load in non-duty mode.
            normalDialog.setOnBtnClickL(new OnBtnClickL() {
                               @Override
                               public void onBtnClick() {
                                   normalDialog.superDismiss();
                                   finish();
                               }
                           },
                    new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            normalDialog.cancel();
                            // With duty false, an empty result makes the presenter show the
                            // no-department error instead of this dialog, so the dialog cannot
                            // reopen in a loop.
                            duty = false;
                            mPresenter.loadProjects(mApp,duty);
                        }
                    });
        } else {
            normalDialog = new NormalDialog(this);
            normalDialog.setCancelable(false);
            normalDialog.setCanceledOnTouchOutside(false);
            normalDialog.content(getString(R.string.ep_start_urgency)).btnNum(2)
                    .btnText(getString(R.string.common_cancel),
                            getString(R.string.common_ok) )
                    .title((getString(R.string.common_tips))).showAnim(new BounceTopEnter()).dismissAnim(new SlideBottomExit())
                    .show();

            normalDialog.setOnBtnClickL(new OnBtnClickL() {
                               @Override
                               public void onBtnClick() {
                                   normalDialog.superDismiss();
                                   finish();
                               }
                           },
                    new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            normalDialog.cancel();
                            duty = false;
                            mPresenter.loadProjects(mApp,duty);
                        }
                    });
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
    public void showMessageRes(int msgres) {
        showMessage(getString(msgres));
    }

    @Override
    public void showErrorRes(int msgres) {
        showMsgDialog(getString(msgres));
    }

    public void openUrgencyDialog() {
        showUrgencyDialog();
    }

    /**
     * Called only with a non-empty array. The server time stamp from the first project is handed
     * on to TimeService.
     */
    public void showProjects(JSONArray projs, long time_stamp) {
        startSoundService(R.raw.choice_proj);
        adapter.setData(projs);
        startTimeService(time_stamp);
    }

    /**
     * If TimeService is not running, it sets the static base time and starts the service.
     * Otherwise it sets the time and posts a sticky restart event. baseTime is assigned before
     * either step, so the service sees the new value.
     */
    private void startTimeService(long time_stamp) {
        if (!AndroidUtil.isServiceRunning(EquipPatrolListActivity.this, TimeService.class.getName())) {
            TimeService.baseTime = time_stamp;
            startService(new Intent(EquipPatrolListActivity.this, TimeService.class));
        } else {
            MsgEvent msgEvent = new MsgEvent("MSG_TIMESERVICE_RESTART");
            TimeService.baseTime = time_stamp;
            MsgEvent.postSticky(msgEvent);
        }
    }

    public void openProject(JSONObject project) {
        // An APPCODE of "sbxc" opens EquipInsListActivity; any other value opens the position
        // screen.
        String appcode = getIntent().getStringExtra("APPCODE");

        final Intent intent;
        if(appcode.equals("sbxc")){
            intent = new Intent(this, EquipInsListActivity.class);
        }else{
            intent = new Intent(this, EquipPatrolPositionActivity.class);
        }
        intent.putExtra("ID",project.optString("pjcd"));
        intent.putExtra("PROPOSE_ID",project.optString("propose_id"));
        intent.putExtra("PROJNAME",project.optString("pjnm"));
        intent.putExtra("ASSIGN_UID",project.optString("assign_uid"));
        // Projects without patrol_id pass -1.
        intent.putExtra("EQUIPINS_INSID",project.optInt("patrol_id", -1));
        intent.putExtra("APPCODE",appcode);
        intent.putExtra("ISDUTY", duty+"");
        // The whole module config travels as a JSON string.
        intent.putExtra("MODULECONFIG", mApp.toString());
        this.startActivity(intent);
    }

    /**
     * The project goes on to validation only when openGps reports true.
     */
    private void startPatrolIfGpsOn(JSONObject project) {
        if (!openGps(getString(R.string.ep_must_opengps))) {
            return;
        }
        mPresenter.validateAndOpenProject(project);
    }

    @Override
    public void onItemSelected(EquipPatrolListAdapter.ViewHolder holder) {
        startPatrolIfGpsOn(holder.project);
    }

    public void showMessageDialog(String msg) {
        showMsgDialog(msg);
    }

    public boolean isAllowTem() {
        return allowTem;
    }

    @Override
    protected void onDestroy() {

        // Tells TimeService to stop through a sticky event. It is posted before unregistering and
        // before super.onDestroy.
        MsgEvent.postSticky(new MsgEvent("MSG_TIMESERVICE_STOP"));

        if (MsgEvent.isRegistered(this))
            MsgEvent.unregister(this);

        // Dialogs that are still open are dismissed before the activity is destroyed.
        if (bottomDialog != null)
            bottomDialog.superDismiss();

        if (normalDialog != null)
            normalDialog.superDismiss();

        super.onDestroy();
    }
}
