/*
 * Binds a JSON array of river licenses to RecyclerView rows showing the rv_nm, adnm and rv_len
 * fields, and reports row taps to a listener. onCreateViewHolder and onBindViewHolder only
 * delegate to inflateViewHolder and bindViewHolder, whose RiverInfoViewHolder caches the three
 * text views.
 */
package net.synero.filesquery.riverinfo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.filesquery.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiverInfoListAdapter extends RecyclerView.Adapter {

    private JSONArray licenses = new JSONArray();
    private OnLicInfoItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RiverInfoViewHolder
        // instances.
        this.bindViewHolder((RiverInfoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    public void setLicenses(JSONArray licenses) {
        // A null array is replaced by an empty one, so getItemCount reports zero rows instead of
        // failing.
        this.licenses = licenses == null ? new JSONArray() : licenses;
    }

    public void setOnItemClickListener(OnLicInfoItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public RiverInfoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        return new RiverInfoViewHolder(mInflater.inflate(R.layout.fq_riverinfo_item, parent, false));
    }

    public void bindViewHolder(RiverInfoViewHolder holder, int position) {
        // The row position indexes straight into the current array, so the array must be set
        // through setLicenses and followed by a data-change notification before rows are rebound.
        final JSONObject license = licenses.optJSONObject(position);
        // optString yields an empty string for a missing field, so absent values show as blank
        // text.
        holder.nameView.setText(license.optString("rv_nm"));
        holder.cityView.setText(license.optString("adnm"));
        holder.lengthView.setText(license.optString("rv_len"));

        // The click handler captures this row's license and is replaced on each rebind, so a
        // recycled view always reports its current entry. The listener is read at click time, so
        // it may be set after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(license);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return licenses.length();
    }

    public class RiverInfoViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView cityView;
        TextView lengthView;

        public RiverInfoViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvRiverName);
            cityView = (TextView) itemView.findViewById(R.id.tvRiverCity);
            lengthView = (TextView) itemView.findViewById(R.id.tvRiverLength);
        }
    }

    public interface OnLicInfoItemClickListener{
        void onItemClick(JSONObject licInfo);
    }
}
