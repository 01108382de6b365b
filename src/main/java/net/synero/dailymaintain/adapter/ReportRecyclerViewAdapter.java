/*
 * Shows one report object as a single row with its content, a status label and a switch that
 * toggles it between normal and abnormal. The switch's on state stands for statu 0 and its off
 * state for statu 1. Each toggle writes the new value straight into the shared report object and
 * then tells the SwitchViewStateChangeListener, so the caller's object reflects the switch.
 */
package net.synero.dailymaintain.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.dailymaintain.R;
import net.synero.uilib.switchview.SwitchView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点位状态的RecyclerViewAdapter
 */

public class ReportRecyclerViewAdapter extends RecyclerView.Adapter {

    ///////////////////////////////////////////////////////////////////////////
    // Vars
    ///////////////////////////////////////////////////////////////////////////
    private JSONObject report = null;
    private SwitchViewStateChangeListener stateChangeListener = null;

    ///////////////////////////////////////////////////////////////////////////
    // Override Methods
    public ReportRecyclerViewAdapter(JSONObject report) {
        // The object is kept by reference, so the statu written by the switch handlers is visible
        // to whoever passed it in.
        this.report = report;
    }

    public void setStateChangeListener(SwitchViewStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public PosViewHolder onCreatePosViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dailymaintain_report_point_item, parent, false);
        switch (viewType) {
            case 1000:
                break;
            case 1001:
                itemView.setBackgroundResource(R.color.ins_file_bg2);
                break;
        }
        return new PosViewHolder(itemView);
    }

    public void bindPosViewHolder(final PosViewHolder holder, int position) {
        final Resources res = holder.itemView.getResources();
        // With a single row the position is always 0, so the text begins with "1 )".
        holder.posView.setText((position + 1) + " )" + report.optString("content"));

        //0异常 1正常
        int statu = report.optInt("statu", 1);
        holder.statusView.setText(res.getString(statu == 1 ? R.string.ins_pos_normal : R.string.ins_pos_danger));
        holder.switchView.setState(statu != 1);
        holder.switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onStateOn() {
                // Each handler confirms the new switch state itself and updates the label. It then
                // stores statu before notifying, so the listener receives the object already
                // holding the new value.
                holder.switchView.setStateDelayed(true);
                holder.statusView.setText(res.getString(R.string.ins_pos_danger));
                try {
                    report.put("statu", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (stateChangeListener != null) stateChangeListener.onDanger(report);
            }

            @Override
            public void onStateOff() {
                holder.switchView.setStateDelayed(false);
                holder.statusView.setText(res.getString(R.string.ins_pos_normal));
                try {
                    report.put("statu", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (stateChangeListener != null) stateChangeListener.onNormal(report);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPosViewHolder((PosViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreatePosViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 exists, so the row always takes type 1000 and keeps the layout's own
        // background; the 1001 branch is never reached.
        return position % 2 == 0 ? 1000 : 1001;
    }

    @Override
    public int getItemCount() {
        // Always one row, because the adapter holds a single report.
        return 1;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner Class
    class PosViewHolder extends RecyclerView.ViewHolder {
        TextView posView = null;
        TextView statusView = null;
        SwitchView switchView = null;

        public PosViewHolder(View view) {
            super(view);
            posView = (TextView) view.findViewById(R.id.tvPos);
            statusView = (TextView) view.findViewById(R.id.tvStatu);
            switchView = (SwitchView) view.findViewById(R.id.switchStatu);
        }
    }

    public interface SwitchViewStateChangeListener {
        /**
         * Both callbacks receive the same report object after its statu has been updated.
         */
        void onDanger(JSONObject proj);

        void onNormal(JSONObject proj);
    }
}
