/*
 * Shows a list of projects from a JSONArray, one row per object, labelled with its pjnm. A click
 * passes the row's object to an OnProjItemClickListener. getItemCount pads the array with empty
 * objects so the row count is always a multiple of three, and those padding rows bind to an empty
 * name. onCreateViewHolder and onBindViewHolder only forward to the project-specific helpers.
 */
package net.synero.dailymaintain.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.dailymaintain.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日常巡检工程列表的adapter
 */

public class DailyMaintainListRecAdapter extends RecyclerView.Adapter {
    ///////////////////////////////////////////////////////////////////////////
    // Vars
    ///////////////////////////////////////////////////////////////////////////
    private JSONArray items = null;
    /**
     * Stays null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnProjItemClickListener itemClickListener = null;

    ///////////////////////////////////////////////////////////////////////////
    // Override Methods
    ///////////////////////////////////////////////////////////////////////////
    public DailyMaintainListRecAdapter(JSONArray items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnProjItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ProjListViewHolder onCreateProjViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dailymaintain_list_item, parent, false);
        return new ProjListViewHolder(itemView);
    }

    public void bindProjViewHolder(ProjListViewHolder holder, int position) {
        // A padding row binds to an empty JSONObject, so its name is empty and a click on it still
        // sends that empty object to the listener.
        final JSONObject item = items.optJSONObject(position);
        holder.nameView.setText(item.optString("pjnm"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onItemClick(item);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProjViewHolder((ProjListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateProjViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        //处理不足以被3整数的情况
        if (items != null) {
            // The padding is written into the caller's array and stays there. With 4 projects, mod
            // is 1, so two empty objects are added and 6 is returned; a later call finds mod 0 and
            // adds nothing.
            int count = items.length();
            int mod = count % 3;
            if (mod > 0) {
                int m = 3 - mod;
                for (int i = 0; i < m; i++)
                    items.put(new JSONObject());
            }
            return items.length();
        }
        // A null array yields no rows.
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner Class
    ///////////////////////////////////////////////////////////////////////////
    class ProjListViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public ProjListViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvProjName);
        }
    }

    public interface OnProjItemClickListener {
        void onItemClick(JSONObject proj);
    }
}
