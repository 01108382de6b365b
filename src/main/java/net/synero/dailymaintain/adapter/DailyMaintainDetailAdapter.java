/*
 * Binds a JSONArray of check-point objects to RecyclerView rows, showing each point's content text
 * and a normal or abnormal status badge. onCreateViewHolder and onBindViewHolder only delegate to
 * the typed helpers. A row click hands that row's JSONObject to the registered
 * OnItemClickListener. updateItem lets the caller swap one object after it changes and redraw only
 * that row.
 */
package net.synero.dailymaintain.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.dailymaintain.R;
import net.synero.uilib.autofittv.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日常巡检 巡检点列表适配器
 */

public class DailyMaintainDetailAdapter extends RecyclerView.Adapter {

    private Context context = null;
    private JSONArray items = null;
    private OnItemClickListener itemClickListener = null;

    public DailyMaintainDetailAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the object at index i in the array and asks RecyclerView to rebind only that row.
     * If put throws, the trace is printed and the row is still notified, so it redraws with
     * whatever the array holds.
     */
    public void updateItem(int i, JSONObject obj) {
        try {
            items.put(i, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyItemChanged(i);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public CellDetailViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dailymaintain_list_item, parent, false);
        return new CellDetailViewHolder(itemView);
    }

    public void bindCellViewHolder(CellDetailViewHolder holder, int position) {
        final JSONObject item = items.optJSONObject(position);
        holder.projName.setText(item.optString("content"));
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks. The item passed is the object captured when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(item);
            }
        });
        //巡检状态 1 正常 0 异常
        holder.statusView.setVisibility(View.GONE);
        // The badge is hidden first because holders are recycled. A row without patrol_state reads
        // as the default 9999, matches neither branch, and would otherwise keep the previous row's
        // badge.
        if (item.optInt("patrol_state", 9999) == 1) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(context.getResources().getString(R.string.dm_normal));
            holder.statusView.setBackgroundResource(R.drawable.dm_text_green_bg);
        } else if (item.optInt("patrol_state", 9999) == 0) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(context.getResources().getString(R.string.dm_unnormal));
            holder.statusView.setBackgroundResource(R.drawable.dm_text_red_bg);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCellViewHolder((CellDetailViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateCellViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // A null array yields no rows instead of a failure.
        return items == null ? 0 : items.length();
    }

    public class CellDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView statusView;
        private AutofitTextView projName;

        public CellDetailViewHolder(View itemView) {
            super(itemView);
            projName = (AutofitTextView) itemView.findViewById(R.id.tvProjName);
            statusView = (TextView) itemView.findViewById(R.id.tvStatu);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(JSONObject param);
    }
}
