/*
 * Shows the patrolled records in a vertical RecyclerView backed by PatrolListRecAdapter. The
 * activity may call setPatrolData before this fragment has a view. In that case the array is kept
 * in patrolData and handed to the adapter when initList runs; later calls go straight to the
 * adapter.
 */
package net.synero.waterstandardization.patrolsummary_sms.patrolfragment;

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

public class PatrolFragment extends Fragment {

    private JSONArray patrolData = null;
    private PatrolListRecAdapter listAdapter;

    public PatrolFragment() {
        super();
    }

    public void setPatrolData(JSONArray data) {
        this.patrolData = data;
        // listAdapter is null until onCreateView has run, so data set earlier is only stored.
        if (listAdapter != null) {
            listAdapter.setData(data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patrol_sms, null, false);
        initList(view);
        return view;
    }

    private void initList(View view) {
        RecyclerView listRec = (RecyclerView) view.findViewById(R.id.patrolListRec);
        listRec.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Declares that adapter changes never alter the RecyclerView's own size, so it need not
        // remeasure itself on updates.
        listRec.setHasFixedSize(true);
        listRec.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                R.drawable.ins_recycleview_divider));
        // Seeds the adapter with whatever setPatrolData stored earlier; null becomes an empty
        // list.
        listAdapter = new PatrolListRecAdapter(patrolData);
        listRec.setAdapter(listAdapter);
    }

}
