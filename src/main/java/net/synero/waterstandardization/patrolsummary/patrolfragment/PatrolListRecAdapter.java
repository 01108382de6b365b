/*
 * Binds each element of a JSON array to an item_patrol row showing project, patroller, phone and
 * start time. A null array is replaced by an empty one, so getItemCount returns 0 instead of
 * failing. setItems swaps in a whole new array and redraws every row.
 */
package net.synero.waterstandardization.patrolsummary.patrolfragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.waterstandardization.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已巡查列表适配器
 */

public class PatrolListRecAdapter extends RecyclerView.Adapter<PatrolListRecAdapter.UnPatrolViewHolder> {
    private JSONArray items;

    public PatrolListRecAdapter(JSONArray items) {
        if (items == null) {
            items = new JSONArray();
        }
        this.items = items;
    }

    public void setItems(JSONArray items) {
        if (items == null) {
            items = new JSONArray();
        }
        this.items = items;
        // The whole array is replaced, so every row is redrawn rather than individual changes
        // being reported.
        notifyDataSetChanged();
    }

    @Override
    public UnPatrolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(UnPatrolViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public UnPatrolViewHolder createHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patrol, parent, false);
        return new UnPatrolViewHolder(root);
    }

    public void bindHolder(UnPatrolViewHolder holder, int position) {
        // Keys missing from an item show as empty text, because optString returns "" for them.
        JSONObject item = items.optJSONObject(position);
        holder.projectNameView.setText(item.optString("pjnm"));
        holder.patrolManView.setText(item.optString("patrol_uname"));
        holder.phoneView.setText(item.optString("patrol_uphone"));
        // Every "T" becomes a line break, which puts an ISO-style date and time on two lines.
        holder.timeView.setText(item.optString("patrol_begintime").replace("T", "\n"));
    }

    @Override
    public int getItemCount() {
        // One row per array element, including elements that are not objects.
        return items.length();
    }

    class UnPatrolViewHolder extends RecyclerView.ViewHolder {
        /**
         * 项目名称
         */
        TextView projectNameView;
        /**
         * 巡查人
         */
        TextView patrolManView;
        /**
         * 联系电话
         */
        TextView phoneView;

        /**
         * 巡查时间
         */
        TextView timeView;

        public UnPatrolViewHolder(View root) {
            super(root);
            // The holder looks up its four text views once so that binding only sets text.
            projectNameView = (TextView) root.findViewById(R.id.tvProjName);
            patrolManView = (TextView) root.findViewById(R.id.tvPatrolMan);
            phoneView = (TextView) root.findViewById(R.id.tvPhone);
            timeView = (TextView) root.findViewById(R.id.tvTime);
        }
    }
}
