/*
 * Adapter that lists inspection checkpoints from a JSON array, each row with a danger/normal
 * switch and status text. A row's state comes from its is_safe value when no PatrolPoint is given,
 * or from the PatrolPoint's comma-separated hidden checkpoint ids when one is. Each bind and each
 * switch change reports the row's JSON object to the state listener, and switch changes are stored
 * by keepState so a rebound row shows the user's choice.
 */
package net.synero.waterpatrol.report;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.synero.baselibrary.dbmodel.PatrolPoint;
import net.synero.uilib.switchview.SwitchView;
import net.synero.waterpatrol.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosRecyclerViewAdapter extends RecyclerView.Adapter<PosRecyclerViewAdapter.PosViewHolder> {

    private JSONArray data = null;
    private SwitchViewStateChangeListener stateListener = null;
    /**
     * Mode flag, not a row view type: 1001 reads and writes is_safe on each row, 1000 uses
     * hiddenIds. The row types from getItemViewType only choose the background.
     */
    private int viewType = 1001;
    /**
     * Only set in mode 1000; holds check ids as strings.
     */
    private List<String> hiddenIds;


    public PosRecyclerViewAdapter(JSONArray data, PatrolPoint p) {
        this.data = data;
        if (p != null) {
            viewType = 1000;
            hiddenIds = new ArrayList<>();
            // A hidden id list such as "3,7" gives the entries "3" and "7"; they are copied into
            // an ArrayList because the fixed-size list from Arrays.asList cannot grow or shrink.
            hiddenIds.addAll(Arrays.asList(p.getCheckpoint_hidden_id().split(",")));
        }
    }

    public void setStateListener(SwitchViewStateChangeListener listener) {
        this.stateListener = listener;
    }

    public JSONArray getData() {
        return data;
    }

    @Override
    public PosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {  //创建一个viewholder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_report_item, parent, false);
        switch (viewType) {
            case 1000:
                //first row
                break;
            case 1001:
                //second row
                view.setBackgroundResource(R.color.wp_file_bg);
                break;
            default:
                break;
        }
        return new PosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PosViewHolder holder, final int position) {
        final PosViewHolder tmpHolder = holder;   //填充onCreateViewHolder中新建viewholder中的控件
        final Resources resources = holder.itemView.getResources();
        final JSONObject object = this.data.optJSONObject(position);
        // Rows are numbered from 1, e.g. position 0 with description "Gate" shows "1 )Gate".
        holder.descView.setText((position+1)+" )"+object.optString("checkpoint_desc"));
        holder.statusView.setText(resources.getString(R.string.wp_pos_normal));
        // Binding a row reports its state, the data's or the user's last choice, to the listener,
        // so the listener's danger set is built up as rows are first shown.
        if (viewType==1001){
            // optInt returns 0 for a missing is_safe, so a row without it shows as danger.
            if (object.optInt("is_safe")==0){
                applyDangerState(tmpHolder, object, resources);
            }else {
                applyNormalState(tmpHolder, object, resources);
            }
        }else {
            int check_id = object.optInt("check_id");
            // check_id is compared as a string, and a missing one is read as 0 and looked up as
            // "0".
            if (hiddenIds.contains(String.valueOf(check_id))) {
                applyDangerState(tmpHolder, object, resources);
            } else {
                applyNormalState(tmpHolder, object, resources);
            }
        }

        // The callbacks capture this row's JSON object and holder, so a toggle stores and reports
        // the state of the row bound here.
        holder.switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onStateOn() {
                keepState(object, true);
                applyDangerState(tmpHolder, object, resources);
            }

            @Override
            public void onStateOff() {
                keepState(object, false);
                applyNormalState(tmpHolder, object, resources);
            }
        });
    }

    /**
     * Keeps the user's choice where onBindViewHolder reads it, so a row bound again shows it.
     */
    private void keepState(JSONObject object, boolean danger) {
        if (viewType == 1001) {
            try {
                // Writing is_safe into the object itself puts the choice into the array getData
                // returns: 0 for danger, 1 for normal.
                object.put("is_safe", danger ? 0 : 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (danger) {
            hiddenIds.add(String.valueOf(object.optInt("check_id")));
        } else {
            // remove drops the first matching string; an id not in the list leaves it unchanged.
            hiddenIds.remove(String.valueOf(object.optInt("check_id")));
        }
    }

    private void applyDangerState(PosViewHolder tmpHolder, JSONObject object, Resources resources) {
        tmpHolder.switchView.setStateDelayed(true);
        tmpHolder.statusView.setText(resources.getString(R.string.wp_pos_danger));
        // The listener is told on every call, including each bind, so it may hear about the same
        // row many times.
        if (stateListener != null) {
            stateListener.onDangerSelected(object);
        }
    }

    private void applyNormalState(PosViewHolder tmpHolder, JSONObject object, Resources resources) {
        tmpHolder.switchView.setStateDelayed(false);
        tmpHolder.statusView.setText(resources.getString(R.string.wp_pos_normal));
        if (stateListener != null) {
            stateListener.onNormalSelected(object);
        }
    }

    @Override
    public int getItemCount() {   //返回条目数
        return data == null ? 0 : data.length();
    }

    @Override
    public int getItemViewType(int position) {  //根据条目位置返回view的类型
        if (position % 2 == 0) {
            return 1000;
        } else {
            return 1001;
        }
    }

    public interface SwitchViewStateChangeListener {
        void onDangerSelected(JSONObject data);

        void onNormalSelected(JSONObject data);
    }

    /***
     * 内部实体viewHolder类
     */
    class PosViewHolder extends RecyclerView.ViewHolder {
        TextView descView = null;
        TextView statusView = null;
        SwitchView switchView = null;

        public PosViewHolder(View itemView) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.tvPos);
            statusView = (TextView) itemView.findViewById(R.id.tvStatu);
            switchView = (SwitchView) itemView.findViewById(R.id.switchStatu);
        }
    }
}
