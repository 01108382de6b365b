/*
 * Shows the unpatrolled tasks as a checkable list with a select-all box and a batch button. The
 * activity pushes data through setData, which stores it until onCreateView builds the adapter and
 * forwards it afterwards. The select-all box writes the checked state into every listed row's
 * data. A WaittingDialog and an UnPatrolPresenter are created with each view, and the dialog is
 * released with it.
 */
package net.synero.waterstandardization.patrolsummary_sms.unpatrolfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.baselibrary.widget.divider.DividerItemDecoration;
import net.synero.waterpatrol.base.BaseFragment;
import net.synero.waterstandardization.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnPatrolFragment extends BaseFragment<UnPatrolPresenter> implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        UnPatrolListRecAdapter.OnUnPatrolItemClickListener, UnPatrolView {

    private JSONArray unPatrolData;
    private UnPatrolListRecAdapter listAdapter;

    private WaittingDialog waitingDialog;

    public UnPatrolFragment() {
        super();
    }

    /**
     * The activity may call this before or after the view exists; listAdapter stays null until
     * initList, so the stored array seeds it then.
     */
    public void setData(JSONArray unPatrolData) {
        this.unPatrolData = unPatrolData;
        if (listAdapter != null) {
            listAdapter.setData(unPatrolData);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpatrol_sms, null, false);
        waitingDialog = new WaittingDialog(getActivity());
        initList(view);

        // The presenter is attached after the list is built and is recreated, like the dialog,
        // whenever the view is.
        presenter = new UnPatrolPresenter();
        presenter.attachView(this);
        return view;
    }

    private void initList(View view) {
        view.findViewById(R.id.btnBatch).setOnClickListener(this);
        AppCompatCheckBox cbAll = (AppCompatCheckBox) view.findViewById(R.id.cbAll);
        RecyclerView listRec = (RecyclerView) view.findViewById(R.id.unPatrolListRec);
        cbAll.setOnCheckedChangeListener(this);
        listRec.setLayoutManager(new LinearLayoutManager(getActivity()));
        listRec.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                R.drawable.ins_recycleview_divider));


        listRec.setHasFixedSize(true);
        // Seeds the adapter with data set before the view existed; null becomes an empty list.
        listAdapter = new UnPatrolListRecAdapter(unPatrolData);
        listAdapter.setItemClickListener(this);
        listRec.setAdapter(listAdapter);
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
        showMessageDialog(getString(resId));
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to this view, so it is released here and a new one is made in the
        // next onCreateView.
        if (waitingDialog != null) {
            waitingDialog.superDismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(JSONObject data) {
        showToast("onUnPtrolSmsClick");
    }

    @Override
    public void onClick(View view) {
        // Only the batch button is routed here; other ids fall through unhandled.
        switch (view.getId()) {
            case R.id.btnBatch:
                showToast("btnBatch");
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Acts on the array the adapter holds now, so during a search only matching rows change.
        // Filtered arrays share objects with the full list, so those changes remain once the
        // search is cleared.
        listAdapter.checkAll(isChecked);
    }
}
