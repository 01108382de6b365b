/*
 * Loads the current user's patrol tasks through PatrolSummaryPresenter and shows the two counts in
 * a summary line. The records are split between two fragments, and a radio group switches between
 * them. initComponent must run before initData, because initData uses the mPresenter that
 * initComponent creates. Request results come back through showSummary, showTaskList and
 * showPatrolList. The raw arrays are kept so that each change to the search text refilters both
 * lists from the originals, not from an earlier filtered result.
 */
package net.synero.waterstandardization.patrolsummary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.waterstandardization.R;
import net.synero.waterstandardization.patrolsummary.patrolfragment.PatrolFragment;
import net.synero.waterstandardization.patrolsummary.unpatrolfragment.UnPatrolFragment;

import org.json.JSONArray;

/**
 * 巡查概览页面 包含所有该用户下的指定巡查任务
 */
public class PatrolSummaryActivity extends BaseActivity<PatrolSummaryPresenter> implements PatrolSummaryView, SearchView.OnQueryTextListener, RadioGroup.OnCheckedChangeListener {
    @Override
    public void initComponent() {
        // The layout must be set before initViews, because every findViewById there looks it up.
        setContentView(R.layout.activity_patrolsummary);
        waitDialog = new WaittingDialog(this);
        initViews();
        // The presenter is attached only after the views and fragments exist, so its callbacks
        // always find summaryText and both fragments.
        mPresenter = new PatrolSummaryPresenter();
        mPresenter.attachView(this);

    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {
        // mApp is a JSON object of app parameters; the title falls back to "-" when APPNAME is
        // absent.
        setTitle(mApp.optString("APPNAME", "-"));
        mPresenter.requestSummary(mApp);
    }

    /**
     * 初始化各控件
     */
    private void initViews() {
        summaryText = (TextView) findViewById(R.id.tvSummary);
        // The format string is rendered as HTML, so it may carry markup; both counts read 0 until
        // showSummary replaces them.
        summaryText.setText(Html.fromHtml(String.format(getString(R.string.patrolsummary_patrol_text), 0, 0)));
        SearchView searchView = (SearchView) findViewById(R.id.sv);
        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.patrolsummary_hint_projname));
        searchView.setOnQueryTextListener(this);
        RadioGroup rdGroup = (RadioGroup) findViewById(R.id.rdGroup);
        // Every button change goes to onCheckedChanged, which picks the fragment to show.
        rdGroup.setOnCheckedChangeListener(this);
        //设置fragment
        unPatrolFragment = new UnPatrolFragment();
        patrolFragment = new PatrolFragment();
        // The unpatrolled list is the one shown first and the starting point for switchFragment.
        currentFragment = unPatrolFragment;
        patrolFragment = new PatrolFragment();
        // Only the first fragment is added here; switchFragment adds the other one lazily and
        // afterwards just hides and shows. Fragments restored after a recreation are removed; the
        // new ones get the reloaded data.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(restored).commit();
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, currentFragment).commit();
    }

    private WaittingDialog waitDialog = null;

    @Override
    public void showLoading() {
        waitDialog.show();
    }

    @Override
    public void hideLoading() {
        waitDialog.cancel();
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showMessageRes(int messageRes) {
        showToast(getString(messageRes));
    }

    @Override
    public void showErrorRes(int errorRes) {
        showMsgDialog(getString(errorRes));
    }

    @Override
    protected void onDestroy() {
        if (waitDialog != null) {
            waitDialog.superDismiss();
        }
        super.onDestroy();
    }

    /*-------以下是控件处理---------*/
    /**
     * 用来展示巡查概览信息的文本
     */
    private TextView summaryText;
    /**
     * 原始任务数据
     */
    private JSONArray taskList;
    /**
     * 原始巡查数据
     */
    private JSONArray patrolList;

    /**
     * 未巡查Fragment
     */
    private UnPatrolFragment unPatrolFragment;
    /**
     * 已巡查Fragment
     */
    private PatrolFragment patrolFragment;

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView; filtering already happens on each
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Before data arrives taskList is null and filterByName returns an empty array; empty text
        // returns the stored list itself, restoring the full view.
        unPatrolFragment.setPatrolData(mPresenter.filterByName(taskList, newText));
        patrolFragment.setPatrolData(mPresenter.filterByName(patrolList, newText));
        return false;
    }

    @Override
    public void showSummary(int totalTask, int totalPatrol) {
        summaryText.setText(Html.fromHtml(String.format(getString(R.string.patrolsummary_patrol_text), totalTask, totalPatrol)));
    }

    @Override
    public void showTaskList(JSONArray taskList) {
        // The unfiltered array is kept as the source for later searches.
        this.taskList = taskList;
        unPatrolFragment.setPatrolData(taskList);
    }

    @Override
    public void showPatrolList(JSONArray patrolList) {
        this.patrolList = patrolList;
        patrolFragment.setPatrolData(patrolList);
    }

    /**
     * 存储当前的fragment
     */
    private Fragment currentFragment = null;

    /**
     * 根据id获取fragment
     *
     * @param viewId 选中的RadioButton的id
     * @return 对应的fragment
     */
    private Fragment getFragmentForId(int viewId) {
        Fragment newFragment;
        // Radio ids map to the two cached fragments, which are recreated only if they are null.
        switch (viewId) {
            case R.id.leftRd:
                if (unPatrolFragment == null) {
                    unPatrolFragment = new UnPatrolFragment();
                }
                newFragment = unPatrolFragment;
                break;
            case R.id.rightRd:
                if (patrolFragment == null) {
                    patrolFragment = new PatrolFragment();
                }
                newFragment = patrolFragment;
                break;
            default:
                // Any other id gets a fresh, blank Fragment, which is then shown in place of the
                // current one.
                newFragment = new Fragment();

        }
        return newFragment;
    }

    /**
     * 切换Fragment
     *
     * @param oldFragment 旧Fragment
     * @param newFragment 新Fragment
     */
    private void switchFragment(Fragment oldFragment, Fragment newFragment) {
        // Fragments are compared by identity, so choosing the fragment already shown does nothing.
        if (currentFragment != newFragment) {
            currentFragment = newFragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Checking isAdded keeps the same fragment from being added to the container twice.
            if (!newFragment.isAdded()) { // 先判断是否被add过
                transaction.hide(oldFragment).add(R.id.fl_content, newFragment).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(oldFragment).show(newFragment).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The outgoing fragment is read from currentFragment, which switchFragment then updates to
        // the new one.
        Fragment newFragment = getFragmentForId(checkedId);
        switchFragment(currentFragment, newFragment);
    }
}
