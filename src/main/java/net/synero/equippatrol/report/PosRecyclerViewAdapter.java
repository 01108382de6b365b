/*
 * Shows a numbered list of inspection items from a JSON array, each with a switch that marks it
 * normal or a hidden danger. Each item's "statu" field, 1 for normal and 0 for danger, sets the
 * label and switch position at bind time, and a missing field counts as normal. Flipping the
 * switch writes the new value back into that same JSONObject and then tells the listener. Because
 * items are changed in place, getItems later returns the array with the user's choices in it.
 */
package net.synero.equippatrol.report;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.equippatrol.R;
import net.synero.uilib.switchview.SwitchView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosRecyclerViewAdapter extends RecyclerView.Adapter<PosRecyclerViewAdapter.PosViewHolder> {

    private JSONArray items = null;
    private SwitchViewStateChangeListener stateChangeListener = null;

    public PosRecyclerViewAdapter(JSONArray items) {
        this.items = items;
    }

    public void setStateChangeListener(SwitchViewStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public PosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.ep_report_item, parent, false);
        switch (viewType) {
            case 1001:
                layout.setBackgroundResource(R.color.ep_file_bg);
                break;
            default:
                break;
        }
        return new PosViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final PosViewHolder holder, int position) {
        final Resources resources = holder.itemView.getResources();
        final JSONObject item = items.optJSONObject(position);
        // Row 0 shows "1 )" followed by the item's content, so the numbering starts at 1.
        holder.posText.setText((position + 1) + " )" + item.optString("content"));
        final int statu = item.optInt("statu", 1);
        // 1 正常  0 隐患
        holder.statuText.setText(resources.getString(statu == 1 ? R.string.ep_pos_normal : R.string.ep_pos_danger));
        // The switch is on for danger, so statu 0 shows it on and statu 1 shows it off.
        holder.statuSwitch.setState(statu == 1 ? false : true);
        // The listener is set again on every bind because holders are reused; it closes over this
        // row's item and holder, so a recycled holder updates only the item it was last bound to.
        holder.statuSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onStateOn() {
                holder.statuSwitch.setStateDelayed(true);
                holder.statuText.setText(resources.getString(R.string.ep_pos_danger));
                try {
                    // statu is written into the item before the listener is called, so the
                    // listener already sees the new value.
                    item.put("statu", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (stateChangeListener != null) {
                    stateChangeListener.onDangerStatus(item);
                }
            }

            @Override
            public void onStateOff() {
                holder.statuSwitch.setStateDelayed(false);
                holder.statuText.setText(resources.getString(R.string.ep_pos_normal));
                try {
                    item.put("statu", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (stateChangeListener != null) {
                    stateChangeListener.onNormalStatus(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Same striping as the media list: even rows keep the layout background, odd rows get
        // ep_file_bg.
        return (position % 2 == 0) ? 1000 : 1001;
    }

    public interface SwitchViewStateChangeListener {
        void onDangerStatus(JSONObject item);

        void onNormalStatus(JSONObject item);
    }

    class PosViewHolder extends RecyclerView.ViewHolder {

        TextView posText = null;
        TextView statuText = null;
        SwitchView statuSwitch = null;

        public PosViewHolder(View itemView) {
            super(itemView);
            posText = (TextView) itemView.findViewById(R.id.tvPos);
            statuText = (TextView) itemView.findViewById(R.id.tvStatu);
            statuSwitch = (SwitchView) itemView.findViewById(R.id.switchStatu);
        }
    }
}
