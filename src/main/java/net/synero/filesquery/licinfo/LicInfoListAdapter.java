/*
 * RecyclerView adapter that lists license records from a JSONArray, one row per record, showing
 * name, area, dates, contact and phone. The array and the click listener are set through setters
 * after construction. Each bound row gets a click handler that hands its record to the listener.
 */
package net.synero.filesquery.licinfo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.filesquery.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class LicInfoListAdapter extends RecyclerView.Adapter {

    private OnLicInfoItemClickListener itemClickListener;
    /**
     * Must be set before the list is laid out, since getItemCount and bindItem read it directly.
     */
    private JSONArray items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates LicInfoViewHolder.
        bindItem((LicInfoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnLicInfoItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public LicInfoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the parent for layout params but with attachToRoot false, as RecyclerView
        // attaches rows itself.
        return new LicInfoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fq_licinfo_item, parent, false));
    }

    public void bindItem(LicInfoViewHolder holder, int position) {
        //这里加载list
        final JSONObject item = items.optJSONObject(position);
        holder.projectName.setText(item.optString("project_name"));
        holder.projectArea.setText(item.optString("area"));
        holder.projectApplyTime.setText(item.optString("apply_tm"));
        holder.projectApprovalTime.setText(item.optString("approval_tm"));
        holder.projectContactPerson.setText(item.optString("contact_person"));
        holder.projectPhone.setText(item.optString("phone"));
        // A new listener is set on each bind and captures this position's record, so a recycled
        // row reports the record it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, clicks are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onLicInfoItemClick(item);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    /**
     * Caches the six text views, looked up once per inflated row.
     */
    public class LicInfoViewHolder extends RecyclerView.ViewHolder {
        //项目名称、项目面积、申请时间、审核时间、联系人、联系电话
        TextView projectName, projectArea, projectApplyTime, projectApprovalTime, projectContactPerson, projectPhone;

        public LicInfoViewHolder(View view) {
            super(view);
            projectName = (TextView) view.findViewById(R.id.tvProjectName);
            projectArea = (TextView) view.findViewById(R.id.tvProjectArea);
            projectApplyTime = (TextView) view.findViewById(R.id.tvProjectApplyTM);
            projectApprovalTime = (TextView) view.findViewById(R.id.tvProjectApprovalTM);
            projectContactPerson = (TextView) view.findViewById(R.id.tvProjectContactPerson);
            projectPhone = (TextView) view.findViewById(R.id.tvProjectPhone);
        }
    }

    /**
     * Callback for a tapped record; LicInfoModuleAdapter implements it to forward clicks upward.
     */
    public interface OnLicInfoItemClickListener {
        void onLicInfoItemClick(JSONObject item);
    }
}
