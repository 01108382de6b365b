/*
 * Turns one project object into a list of radio buttons, one per entry of its patrol_type_list,
 * each labelled with patrol_type_name. The constructor copies the project's pjcd, pjnm and
 * propose_id into fields. Each button's checked-change callback reports those fields together with
 * the chosen type's ids to an OnItemClickedListener.
 */
package net.synero.dailymaintain.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import net.synero.dailymaintain.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 巡检类型RecyclerView的Adapter
 */

public class DailyMaintainTypeRecyclerViewAdapter extends RecyclerView.Adapter {

    ///////////////////////////////////////////////////////////////////////////
    // Vars
    private JSONArray types = null;
    private OnItemClickedListener itemClickedListener = null;
    private String projCode = "";
    private String projName = "";
    /**
     * The -1 is only a field default. The constructor always overwrites it with optInt, which
     * gives 0 when propose_id is missing.
     */
    private int proposeId = -1;

    ///////////////////////////////////////////////////////////////////////////
    // Override Methods
    public DailyMaintainTypeRecyclerViewAdapter(JSONObject proj) {
        projCode = proj.optString("pjcd");
        projName = proj.optString("pjnm");
        proposeId = proj.optInt("propose_id");
        // A project without patrol_type_list leaves types null, which getItemCount reports as zero
        // rows.
        types = proj.optJSONArray("patrol_type_list");
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.itemClickedListener = listener;
    }

    public WaterPatrolTypeViewHolder onCreateTypeViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dailymaintain_type_item, parent, false);
        return new WaterPatrolTypeViewHolder(itemView);
    }

    public void bindTypeViewHolder(WaterPatrolTypeViewHolder holder, int position) {
        final JSONObject type = types.optJSONObject(position);
        // The callback runs on every checked-state change, because isChecked is not tested. It
        // sends patrol_id as -1 and cell_count as 0 when the type lacks them.
        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (itemClickedListener != null)
                    itemClickedListener.onItemClicked(projCode, projName, type.optString("patrol_type_id"), type.optInt("patrol_id", -1), type.optInt("cell_count", 0), proposeId);
            }
        });
        holder.radioButton.setText(type.optString("patrol_type_name"));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTypeViewHolder((WaterPatrolTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateTypeViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.length();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner Class
    class WaterPatrolTypeViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton = null;

        public WaterPatrolTypeViewHolder(View view) {
            super(view);
            radioButton = (RadioButton) view.findViewById(R.id.rbType);
        }
    }

    public interface OnItemClickedListener {
        /**
         * Receives, in this order, the project code and name, the type's patrol_type_id, its
         * patrol_id and cell_count, and the project's propose_id.
         */
        void onItemClicked(String projCode, String proName, String typeCode, int patrolId, int cellCount, int proposeId);
    }

}
