/*
 * Hosts the patrol summary screen: a header line with two counts, a search box, and a radio group
 * that swaps between the unpatrolled and patrolled list fragments. initComponent builds the views
 * and attaches a PatrolSummaryPresenter. initData then asks the presenter to load the summary from
 * the app config in mApp. The presenter answers through the PatrolSummaryView methods, which cache
 * both arrays and hand them to the fragments. Each change of search text refilters the cached
 * arrays by project name and pushes the results into both fragments, which stay alive across tab
 * switches.
 */
package net.synero.waterstandardization.patrolsummary_sms;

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
import net.synero.waterstandardization.patrolsummary_sms.patrolfragment.PatrolFragment;
import net.synero.waterstandardization.patrolsummary_sms.unpatrolfragment.UnPatrolFragment;

import org.json.JSONArray;

public class PatrolSummaryActivity_sms extends BaseActivity<PatrolSummaryPresenter> implements SearchView.OnQueryTextListener, RadioGroup.OnCheckedChangeListener, PatrolSummaryView {

    private TextView summaryView;

    private WaittingDialog waitingDialog = null;

    /**
     * Full arrays from the last response, kept so every search starts from unfiltered data; they
     * are null until the response arrives, and filterByName turns null into an empty array.
     */
    private JSONArray taskList;
    private JSONArray patrolList;


    private UnPatrolFragment unPatrolFragment;
    private PatrolFragment patrolFragment;
    /**
     * Fragment now shown in fl_content; switchFragment compares against it to skip needless
     * transactions and hides it when another tab is chosen.
     */
    private Fragment currentFragment = null;


    @Override
    public void initComponent() {
        setContentView(R.layout.activity_patrolsummary_sms);
        waitingDialog = new WaittingDialog(this);
        initViews();

        // The presenter is attached only after the views exist, because its callbacks write
        // straight into summaryView and the fragments.
        mPresenter = new PatrolSummaryPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initData() {
        // APPNAME from the app config becomes the title, or "-" if absent; the same object
        // supplies the presenter's root URL.
        setTitle(mApp.optString("APPNAME", "-"));
        mPresenter.loadSummary(mApp);
    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
    }

    private void initViews() {
        summaryView = (TextView) findViewById(R.id.tvSummary);
        // Both counts show as 0 until the response arrives; the resource is a format string taking
        // two integers, rendered through Html.fromHtml.
        summaryView.setText(Html.fromHtml(String.format(getString(R.string.patrolsummary_patrol_text), 0, 0)));
        SearchView sv = (SearchView) findViewById(R.id.sv);
        sv.setIconifiedByDefault(false);
        sv.setQueryHint(getString(R.string.patrolsummary_hint_projname));
        sv.setOnQueryTextListener(this);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rdGroup);
        radioGroup.setOnCheckedChangeListener(this);
        unPatrolFragment = new UnPatrolFragment();
        patrolFragment = new PatrolFragment();
        //初始化选中未巡查页
        currentFragment = unPatrolFragment;
        //初始化已巡查页面
        patrolFragment = new PatrolFragment();
        // Only the unpatrolled fragment is added here. The patrolled one is added on its first
        // selection, and until then its setPatrolData only stores the array. Fragments restored
        // after a recreation are removed; the new ones get the reloaded data.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(restored).commit();
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, currentFragment)
                .commit();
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
    public void showMessageRes(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showErrorRes(int resId) {
        showMsgDialog(getString(resId));
    }

    @Override
    protected void onDestroy() {
        if (waitingDialog != null) {
            waitingDialog.superDismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering starts from the cached full arrays each time, so deleting characters widens
        // the result again; an empty query hands the fragments the cached arrays themselves.
        unPatrolFragment.setData(mPresenter.filterByName(taskList, newText));
        patrolFragment.setPatrolData(mPresenter.filterByName(patrolList, newText));
        return false;
    }

    /**
     * Maps a radio button id to its fragment, creating it only if the field is null; any other id
     * gets a new blank Fragment.
     */
    private Fragment fragmentFor(int id) {
        Fragment fragment;
        switch (id) {
            case R.id.leftRd:
                if (unPatrolFragment == null) {
                    unPatrolFragment = new UnPatrolFragment();
                }
                fragment = unPatrolFragment;
                break;
            case R.id.rightRd:
                if (patrolFragment == null) {
                    patrolFragment = new PatrolFragment();
                }
                fragment = patrolFragment;
                break;
            default:
                fragment = new Fragment();
                break;
        }
        return fragment;
    }

    private void switchFragment(Fragment from, Fragment to) {
        // Selecting the tab already shown does nothing; currentFragment is updated before the
        // commit so later checks see the new tab.
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The first selection adds the fragment; later switches only toggle visibility, so
            // neither fragment's views or data are rebuilt.
            if (!to.isAdded()) {
                transaction.hide(from)
                        .add(R.id.fl_content, to)
                        .commit();
            } else {
                transaction.hide(from)
                        .show(to)
                        .commit();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        Fragment fragment = fragmentFor(id);
        switchFragment(currentFragment, fragment);
    }

    @Override
    public void showSummary(int taskCount, int patrolCount) {
        summaryView.setText(Html.fromHtml(String.format(getString(R.string.patrolsummary_patrol_text), taskCount, patrolCount)));
    }

    @Override
    public void showTaskList(JSONArray tasks) {
        // Keeps the full array for later filtering before showing it.
        taskList = tasks;
        unPatrolFragment.setData(taskList);
    }

    @Override
    public void showPatrolList(JSONArray patrols) {
        patrolList = patrols;
        patrolFragment.setPatrolData(patrolList);
    }

}
