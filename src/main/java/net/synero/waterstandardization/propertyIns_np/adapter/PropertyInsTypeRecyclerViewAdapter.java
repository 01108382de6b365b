/*
 * Turns one project JSON object into a list of radio buttons, one for each entry in its
 * patrol_type_list. The project code, name and propose_id are read once in the constructor. Each
 * button's check change reports those values to the listener, together with the bound type's id,
 * patrol id and cell count. A project without patrol_type_list gives an empty list.
 */
package net.synero.waterstandardization.propertyIns_np.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import net.synero.waterstandardization.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyInsTypeRecyclerViewAdapter extends RecyclerView.Adapter {

    private JSONArray types = null;
    private String projectCode = "";
    private String projectName = "";
    /**
     * -1 holds only until the constructor runs, and optInt gives 0 when propose_id is missing.
     */
    private int proposeId = -1;

    ////////////////////////////////////////////////////////////////
    //data binding
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WaterPatrolTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public PropertyInsTypeRecyclerViewAdapter(JSONObject proj) {
        this.projectCode = proj.optString("pjcd");
        this.projectName = proj.optString("pjnm");
        this.proposeId = proj.optInt("propose_id");
        this.types = proj.optJSONArray("patrol_type_list");
    }

    public interface OnItemClickedListener {
        /**
         * patrolId is -1 and cellCount is 0 when the type object lacks patrol_id or cell_count.
         */
        public abstract void onItemClicked(String projectCode, String projectName, String typeId, int patrolId, int cellCount, int proposeId);
    }

    private OnItemClickedListener listener = null;

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    //子项
    class WaterPatrolTypeViewHolder extends RecyclerView.ViewHolder {
        //控件
        RadioButton typeButton = null;

        public WaterPatrolTypeViewHolder(View itemView) {
            super(itemView);
            typeButton = (RadioButton) itemView.findViewById(R.id.rbType);
        }
    }

    public WaterPatrolTypeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        //获取子项布局
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ins_type_item, parent, false);
        return new WaterPatrolTypeViewHolder(view);
    }

    public void bindItem(WaterPatrolTypeViewHolder holder, int position) {
        // 建立事件绑定
        final JSONObject typeItem = this.types.optJSONObject(position);
        // The callback fires on both checking and unchecking, so the listener is also called, with
        // the same arguments, when this button loses its check.
        holder.typeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onItemClicked(projectCode, projectName, typeItem.optString("patrol_type_id"), typeItem.optInt("patrol_id", -1), typeItem.optInt("cell_count", 0), proposeId);
                }
            }
        });
        // 同步编辑类型名称
        holder.typeButton.setText(typeItem.optString("patrol_type_name"));
    }

    @Override
    public int getItemCount() {
        // Counts the entries of patrol_type_list, or 0 when the project had none.
        return types == null ? 0 : types.length();
    }

}
