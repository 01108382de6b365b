/*
 * Binds each JSONObject of a patrolled-records array to a row showing project name, patroller
 * name, phone and begin time. The array held here is never null. setData swaps it and redraws
 * every row.
 */
package net.synero.waterstandardization.patrolsummary_sms.patrolfragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.waterstandardization.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatrolListRecAdapter extends RecyclerView.Adapter<PatrolListRecAdapter.UnPatrolViewHolder> {

    private JSONArray data;

    /**
     * Null is stored as an empty array, so getItemCount returns 0 and bindItem never reads from
     * null.
     */
    public PatrolListRecAdapter(JSONArray data) {
        super();
        if (data == null) {
            this.data = new JSONArray();
        } else {
            this.data = data;
        }
    }

    /**
     * Keeps the caller's array reference rather than copying it, so the activity's cached or
     * filtered arrays are shown directly; every row is then redrawn.
     */
    public void setData(JSONArray data) {
        if (data == null) {
            this.data = new JSONArray();
        } else {
            this.data = data;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public UnPatrolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(UnPatrolViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public UnPatrolViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patrol, parent, false);
        return new UnPatrolViewHolder(view);
    }

    public void bindItem(UnPatrolViewHolder holder, int position) {
        JSONObject item = data.optJSONObject(position);
        // optString yields empty text for any missing field.
        holder.projNameView.setText(item.optString("pjnm"));
        holder.patrolManView.setText(item.optString("patrol_uname"));
        holder.phoneView.setText(item.optString("patrol_uphone"));
        // Every "T" in the begin time becomes a space, so a value shaped YYYY-MM-DDThh:mm:ss shows
        // as YYYY-MM-DD hh:mm:ss.
        holder.timeView.setText(item.optString("patrol_begintime").replace("T", " "));
    }

    @Override
    public int getItemCount() {
        return data.length();
    }

    /**
     * Holds the four TextViews of item_patrol, looked up once per inflated row and reused on every
     * bind.
     */
    class UnPatrolViewHolder extends RecyclerView.ViewHolder {

        TextView projNameView;
        TextView patrolManView;
        TextView phoneView;
        TextView timeView;

        public UnPatrolViewHolder(View itemView) {
            super(itemView);
            projNameView = (TextView) itemView.findViewById(R.id.tvProjName);
            patrolManView = (TextView) itemView.findViewById(R.id.tvPatrolMan);
            phoneView = (TextView) itemView.findViewById(R.id.tvPhone);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
        }

    }
}
