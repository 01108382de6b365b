/*
 * Lists the unpatrolled tasks and serves as the view of an UnPatrolPresenter. It buffers incoming
 * data the same way as PatrolFragment and registers itself as the adapter's item-click listener.
 * The list, wait dialog, adapter and presenter are all created in onCreateView, so loading and
 * message calls work only after it has run. onDestroyView dismisses the dialog before the view is
 * torn down.
 */
package net.synero.waterstandardization.patrolsummary.unpatrolfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.baselibrary.widget.divider.DividerItemDecoration;
import net.synero.waterpatrol.base.BaseFragment;
import net.synero.waterstandardization.R;

import org.json.JSONArray;

/**
 * 未巡查Fragment
 */
public class UnPatrolFragment extends BaseFragment<UnPatrolPresenter> implements UnPatrolListRecAdapter.OnUnPatrolItemClickListener, UnPatrolView {
    private WaittingDialog waitDialog;

    /**
     * 传入待渲染的数据
     */
    private JSONArray patrolData = null;

    public void setPatrolData(JSONArray patrolData) {
        this.patrolData = patrolData;
        // Before onCreateView there is no adapter; initRecycler later passes the stored array into
        // the new one.
        if (adapter != null) {
            adapter.setItems(patrolData);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpatrol, null, false);
        // A new dialog is made with each view, and onDestroyView dismisses it.
        waitDialog = new WaittingDialog(getActivity());
        initRecycler(view);
        presenter = new UnPatrolPresenter();
        // The presenter is created and attached together with the view.
        presenter.attachView(this);
        return view;
    }

    private UnPatrolListRecAdapter adapter;

    private void initRecycler(View root) {
        RecyclerView recycler = (RecyclerView) root.findViewById(R.id.unPatrolListRec);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.ins_recycleview_divider));
        recycler.setHasFixedSize(true);
        adapter = new UnPatrolListRecAdapter(patrolData);
        // Registers this fragment as the listener that receives item clicks.
        adapter.setItemClickListener(this);
        recycler.setAdapter(adapter);

    }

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
        showMessageDialog(getString(errorRes));
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view teardown that happens before any dialog was created.
        if (waitDialog != null) {
            waitDialog.superDismiss();
        }
        super.onDestroyView();
    }
}
