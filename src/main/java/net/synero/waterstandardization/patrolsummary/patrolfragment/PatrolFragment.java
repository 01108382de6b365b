/*
 * Shows the patrolled records in a RecyclerView. Data may arrive before or after the view exists.
 * setPatrolData therefore stores the array and forwards it only once the adapter is built, and
 * initRecycler seeds the new adapter with whatever was stored.
 */
package net.synero.waterstandardization.patrolsummary.patrolfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.synero.baselibrary.widget.divider.DividerItemDecoration;
import net.synero.waterstandardization.R;

import org.json.JSONArray;

/**
 * 已巡查Fragment
 */

public class PatrolFragment extends Fragment {
    /**
     * 传入待渲染的数据
     */
    private JSONArray patrolData = null;

    public void setPatrolData(JSONArray patrolData) {
        this.patrolData = patrolData;
        // The adapter is null until onCreateView runs; the stored array is picked up there
        // instead.
        if (adapter != null) {
            adapter.setItems(patrolData);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent and returned for the fragment manager to attach.
        View view = inflater.inflate(R.layout.fragment_patrol_sms, null, false);
        initRecycler(view);
        return view;
    }

    private PatrolListRecAdapter adapter;

    private void initRecycler(View root) {
        RecyclerView recycler = (RecyclerView) root.findViewById(R.id.patrolListRec);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setHasFixedSize(true);
        recycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.ins_recycleview_divider));
        // Passes any data that arrived before the view was created.
        adapter = new PatrolListRecAdapter(patrolData);
        recycler.setAdapter(adapter);
    }


}
