/*
 * Lists inspection points from a JSONArray; each row has a numbered description, a status text and
 * a switch that toggles between normal and danger. The switch writes the new state into the
 * point's statu field inside the held array and then tells the listener, so getPoints returns the
 * array with the user's choices. Odd rows use the alternate background, selected through
 * getItemViewType and createItemViewHolder.
 */
package net.synero.waterstandardization.propertyIns_np.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.uilib.switchview.SwitchView;
import net.synero.waterstandardization.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportRecyclerViewAdapter extends RecyclerView.Adapter {

    private JSONArray points = null;

    ////////////////////////////////////////////////////////
    //data binding
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PosViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ReportRecyclerViewAdapter(JSONArray points) {
        this.points = points;
    }

    ////////////////////////////////////////////////////////
    //state change listener
    public interface SwitchViewStateChangeListener {
        /**
         * Called after the point's statu has been set to 0.
         */
        public void onDangerStateChanged(JSONObject posItem);

        /**
         * Called after the point's statu has been set to 1.
         */
        public void onNormalStateChanged(JSONObject posItem);
    }

    private SwitchViewStateChangeListener listener = null;

    public void setSwitchViewStateChangeListener(SwitchViewStateChangeListener listener) {
        this.listener = listener;
    }

    class PosViewHolder extends RecyclerView.ViewHolder {
        TextView posView = null;
        TextView statusView = null;
        SwitchView statusSwitch = null;

        //定义内部类的构造器
        public PosViewHolder(View view) {
            super(view);
            //获取子布局里面的各控件id
            posView = (TextView) view.findViewById(R.id.tvPos);
            statusView = (TextView) view.findViewById(R.id.tvStatu);
            statusSwitch = (SwitchView) view.findViewById(R.id.switchStatu);
        }
    }

    public PosViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.propertyins_report_point_item, parent, false);
        // 1001 comes from odd positions in getItemViewType and selects the alternate row colour.
        switch (viewType) {
            case 1001:
                view.setBackgroundResource(R.color.ins_file_bg2);
                break;
        }
        return new PosViewHolder(view);
    }

    public void bindItem(final PosViewHolder holder, int position) {
        //change the display
        final Resources resources = holder.itemView.getResources();
        final JSONObject point = this.points.optJSONObject(position);
        // Numbering is one-based, so position 0 with content "Gate" shows "1 )Gate".
        holder.posView.setText((position + 1) + " )" + point.optString("content"));
        // A missing statu counts as 1 (normal), and any value other than 1 is shown as danger.
        int status = point.optInt("statu", 1);
        holder.statusView.setText(resources.getString(status == 1 ? R.string.ins_pos_normal : R.string.ins_pos_danger));
        // The switch is on for danger and off for normal.
        holder.statusSwitch.setState(status == 1 ? false : true);
        // The listener is replaced on every bind, so its callbacks always refer to the point and
        // holder of the current binding.
        holder.statusSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onStateOn() {
                // The switch is set on through setStateDelayed. The label and the stored statu
                // then change to danger (0) before the listener receives the updated object.
                holder.statusSwitch.setStateDelayed(true);
                holder.statusView.setText(resources.getString(R.string.ins_pos_danger));
                try {
                    point.put("statu", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onDangerStateChanged(point);
                }
            }

            @Override
            public void onStateOff() {
                // Mirrors onStateOn: the switch goes off, the label shows normal, statu becomes 1,
                // and then onNormalStateChanged runs.
                holder.statusSwitch.setStateDelayed(false);
                holder.statusView.setText(resources.getString(R.string.ins_pos_normal));
                try {
                    point.put("statu", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onNormalStateChanged(point);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return points == null ? 0 : points.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions map to 1000 and odd positions to 1001, so positions 0, 1, 2 give 1000,
        // 1001, 1000.
        return (position % 2 == 0) ? 1000 : 1001;
    }

    /**
     * Returns the held array itself, including any statu values changed by the switches.
     */
    public JSONArray getPoints() {
        return points;
    }
}
