/*
 * Shows each JSON object's "rv_nm" text as a row in a RecyclerView and passes the clicked object
 * to an optional listener. data starts as null and getItemCount reads its length, so setData must
 * run before the list is laid out. setData does not notify the RecyclerView, so the caller must
 * request a refresh itself.
 */
package net.synero.filesquery.rmaps;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.filesquery.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiverInfoSearchAdapter extends RecyclerView.Adapter {

    private JSONArray data;
    private OnLicInfoItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RiverInfoViewHolder riverInfoViewHolder = (RiverInfoViewHolder) holder;
        bindItem(riverInfoViewHolder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setData(JSONArray data) {
        // Null is replaced with an empty array, so getItemCount then returns 0 instead of failing.
        if (data == null){
            this.data = new JSONArray();
        }else
        this.data = data;
    }

    public void setItemClickListener(OnLicInfoItemClickListener listener) {
        itemClickListener = listener;
    }

    public RiverInfoViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fq_list_searchitem, parent, false);
        return new RiverInfoViewHolder(view);
    }

    public void bindItem(RiverInfoViewHolder holder, int position) {
        // The object is captured when the row is bound, so a click reports the item that was shown
        // at bind time.
        final JSONObject item = data.optJSONObject(position);
        holder.nameView.setText(item.optString("rv_nm"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.length();
    }

    public class RiverInfoViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public RiverInfoViewHolder(View itemView) {
            super(itemView);
            // The row layout fq_list_searchitem must contain a TextView with id tvRiverName.
            nameView = (TextView) itemView.findViewById(R.id.tvRiverName);
        }
    }

    /**
     * Receives the whole JSON object of the clicked row.
     */
    public interface OnLicInfoItemClickListener {
        void onItemClick(JSONObject riverLicense);
    }
}
