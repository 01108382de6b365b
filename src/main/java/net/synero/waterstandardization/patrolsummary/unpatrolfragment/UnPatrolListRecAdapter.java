/*
 * Binds each element of a JSON array to an item_unpatrol row showing project, patroller and phone.
 * A null array is treated as empty, and setItems replaces the whole array and redraws. A click
 * listener can be set from outside and is stored for the rows.
 */
package net.synero.waterstandardization.patrolsummary.unpatrolfragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.waterstandardization.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未巡查列表适配器
 */

public class UnPatrolListRecAdapter extends RecyclerView.Adapter<UnPatrolListRecAdapter.UnPatrolViewHolder> {
    private JSONArray items;

    public UnPatrolListRecAdapter(JSONArray items) {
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
        // The array is replaced as a whole, so all rows are redrawn.
        notifyDataSetChanged();
    }

    private OnUnPatrolItemClickListener itemClickListener;

    public void setItemClickListener(OnUnPatrolItemClickListener itemClickListener) {
        // Stores the listener; only the latest one set is kept.
        this.itemClickListener = itemClickListener;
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
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unpatrol, parent, false);
        return new UnPatrolViewHolder(root);
    }

    public void bindHolder(UnPatrolViewHolder holder, int position) {
        // Keys missing from an item show as empty text, because optString returns "" for them.
        JSONObject item = items.optJSONObject(position);
        holder.projectNameView.setText(item.optString("pjnm"));
        holder.patrolManView.setText(item.optString("patrol_uname"));
        holder.phoneView.setText(item.optString("patrol_uphone"));
    }

    /**
     * ITEM点击事件
     */
    interface OnUnPatrolItemClickListener {

    }


    @Override
    public int getItemCount() {
        // Row count is the array length; a null array was already replaced by an empty one.
        return items.length();
    }

    class UnPatrolViewHolder extends RecyclerView.ViewHolder {
        /**
         * 未巡查项目名称
         */
        TextView projectNameView;
        /**
         * 未巡查项目巡查人
         */
        TextView patrolManView;
        /**
         * 联系电话
         */
        TextView phoneView;


        public UnPatrolViewHolder(View root) {
            super(root);
            // The holder finds its three text views once so that binding only sets text.
            projectNameView = (TextView) root.findViewById(R.id.tvProjName);
            patrolManView = (TextView) root.findViewById(R.id.tvPatrolMan);
            phoneView = (TextView) root.findViewById(R.id.tvPhone);
        }
    }
}
