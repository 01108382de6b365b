/*
 * Lists the patrol items of one position, received as a JSON string in the "EQUIPINS_CONTENT"
 * extra, in a vertical RecyclerView titled with the "NAME" extra. Tapping an item opens
 * DailyMaintainReportActivity with that item's JSON. When a MSG_PROJPOS_REFRESH event arrives with
 * a plan_id and state, every item with that plan_id gets the new patrol_state, and its row is
 * updated through the adapter. The activity registers on the event bus in onAfterInit and
 * unregisters in onDestroy.
 */
package net.synero.dailymaintain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.widget.divider.DividerItemDecoration;
import net.synero.dailymaintain.adapter.DailyMaintainDetailAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyMaintainCellDetailActivity extends BaseActivity {

    DailyMaintainDetailAdapter adapter;
    /**
     * The parsed item array. It is the adapter's source and the array that refresh events search
     * by plan_id.
     */
    JSONArray items;

    private RecyclerView recyclerView;
    private Intent intent = null;

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        MsgEvent.register(this);
    }

    @Override
    public void initComponent() {
        setContentView(R.layout.dailymaintain_activity_celldetail);
    }

    @Override
    public void initData() {
        intent = getIntent();
        setTitle(intent.getStringExtra("NAME"));
        try {
            // If parsing throws, items stays unparsed and setupRecyclerView never runs, so the
            // list and its adapter are never built.
            items = new JSONArray(intent.getStringExtra("EQUIPINS_CONTENT"));
            setupRecyclerView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent msgEvent) {
        if (msgEvent.getTag().equals("MSG_PROJPOS_REFRESH")) {

            // A missing key defaults to -1, and the casts need the event to carry Integer values.
            int planId = (Integer) msgEvent.getOrDefault("plan_id", -1);
            int patrolState = (Integer) msgEvent.getOrDefault("state", -1);
            // The loop does not stop at the first hit, so every item sharing the plan_id is
            // updated.
            for (int i = 0; i < items.length(); i++) {
                if (planId == items.optJSONObject(i).optInt("plan_id")) {
                    JSONObject item = items.optJSONObject(i);
                    try {
                        // put overwrites any existing patrol_state on the item object.
                        item.put("patrol_state", patrolState);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.updateItem(i, item);
                }
            }
        }

    }

    /**
     * Sends the whole item as JSON, uses its "content" as the report title, and adds its "pjcd"
     * and the serialized module config.
     */
    public DailyMaintainDetailAdapter.OnItemClickListener itemClickListener = new DailyMaintainDetailAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(JSONObject item) {
            Intent intent = new Intent(DailyMaintainCellDetailActivity.this, DailyMaintainReportActivity.class);
            intent.putExtra("NAME", item.optString("content"));
            intent.putExtra("EQUIPINS_CONTENT", item.toString());
            intent.putExtra("PJCD", item.optString("pjcd"));
            intent.putExtra("MODULECONFIG", mApp.toString());
            startActivity(intent);
        }
    };

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recDetailList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a divider between rows using the module's divider drawable.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.dm_recycleview_divider));
        adapter = new DailyMaintainDetailAdapter(this, items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        MsgEvent.unregister(this);
        super.onDestroy();
    }
}
