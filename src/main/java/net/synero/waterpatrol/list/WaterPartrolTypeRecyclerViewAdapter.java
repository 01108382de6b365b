/*
 * Lists one project's patrol types as radio buttons in the chooser dialog and reports a picked
 * type together with the project's code, name and data. The constructor reads pjcd, pjnm and
 * patrol_type_list from the project object. onCreateViewHolder and onBindViewHolder delegate to
 * createTypeViewHolder and bindTypeItem. A missing type list gives zero items.
 */
package net.synero.waterpatrol.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import net.synero.waterpatrol.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 选择类型对话框
 */
public class WaterPartrolTypeRecyclerViewAdapter extends
        RecyclerView.Adapter<WaterPartrolTypeRecyclerViewAdapter.WaterPatrolTypeViewHolder> {

    private JSONArray patrolTypes = null;

    @Override
    public void onBindViewHolder(WaterPatrolTypeViewHolder typeViewHolder, int i) {
        this.bindTypeItem(typeViewHolder, i);
    }

    @Override
    public WaterPartrolTypeRecyclerViewAdapter.WaterPatrolTypeViewHolder onCreateViewHolder(ViewGroup vg, int i) {
        return this.createTypeViewHolder(vg, i);
    }

    /**
     * pjcd becomes the pj_id passed to the listener, and the whole object is passed on as
     * projData.
     */
    public WaterPartrolTypeRecyclerViewAdapter(JSONObject root) {
        projCode = root.optString("pjcd");
        projName = root.optString("pjnm");
        projData = root;
        patrolTypes = root.optJSONArray("patrol_type_list");
    }

    public void setItemListener(OnItemClickedListener listener) {
        this.itemListener = listener;
    }

    class WaterPatrolTypeViewHolder extends RecyclerView.ViewHolder {

        RadioButton radioButton = null;

        public WaterPatrolTypeViewHolder(View view) {
            super(view);
            radioButton = (RadioButton) view.findViewById(R.id.rbType);
        }

    }

    /**
     * These initializers run before the constructor body even though they are declared after it,
     * so the values the constructor sets are kept.
     */
    private OnItemClickedListener itemListener = null;
    private String projCode = "";
    private String projName = "";
    private JSONObject projData;


    public WaterPartrolTypeRecyclerViewAdapter.WaterPatrolTypeViewHolder createTypeViewHolder(ViewGroup vg, int i) {
        // Inflated against vg without attaching it, so the item keeps its layout params.
        View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.wp_type_item, vg, false);
        return new WaterPatrolTypeViewHolder(view);
    }

    public void bindTypeItem(WaterPatrolTypeViewHolder typeViewHolder, int i) {
        final JSONObject patrolType = this.patrolTypes.optJSONObject(i);
        // Setting the listener on every bind replaces the one left on a recycled holder. It fires
        // on any change of checked state and does not read isChecked.
        typeViewHolder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (itemListener != null) {
                    itemListener.onTypeClicked(projCode,
                            projName,
                            patrolType.optString("patrol_type_id"),
                            patrolType.optInt("patrol_id",-1),
                            patrolType.optInt("cell_count", 0),
                            projData);
                }
            }
        });
        typeViewHolder.radioButton.setText(patrolType.optString("patrol_type_name"));
    }

    @Override
    public int getItemCount() {
        return patrolTypes == null ? 0 : patrolTypes.length();
    }

    public interface OnItemClickedListener {
        /**
         * @param pj_id    项目id
         * @param ins_type 巡查类型id
         * @param ins_id   巡查ID
         */
        public void onTypeClicked(String pj_id, String pj_name, String ins_type, int ins_id, int ins_count, JSONObject projData);
    }

}
