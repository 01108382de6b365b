/*
 * Binds unpatrolled task objects to rows with a checkbox, project name, patroller name, phone and
 * an SMS icon. Checked state lives in each JSONObject under ischecked rather than in the views.
 * Recycled rows therefore redraw correctly, and checkAll only has to edit the data and refresh.
 * Icon taps pass the row's object to an optional OnUnPatrolItemClickListener.
 */
package net.synero.waterstandardization.patrolsummary_sms.unpatrolfragment;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.synero.waterstandardization.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnPatrolListRecAdapter extends RecyclerView.Adapter<UnPatrolListRecAdapter.UnPatrolViewHolder> {

    // the source data
    private JSONArray data;
    /**
     * Optional; while null, icon taps are ignored.
     */
    private OnUnPatrolItemClickListener itemClickListener;

    public UnPatrolListRecAdapter(JSONArray data) {
        super();
        if (data == null) {
            this.data = new JSONArray();
        } else {
            this.data = data;
        }
    }

    /**
     * Keeps the caller's array without copying and redraws every row; null becomes an empty array
     * so getItemCount returns 0.
     */
    public void setData(JSONArray data) {
        if (data == null) {
            this.data = new JSONArray();
        } else {
            this.data = data;
        }
        this.notifyDataSetChanged();
    }

    public void setItemClickListener(OnUnPatrolItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Sets ischecked on every object and then refreshes, and rebinding reads the flag back into
     * each checkbox. JSONObject.put declares the checked JSONException; a failure stops the loop,
     * but the refresh still runs.
     */
    public void checkAll(boolean checked) {
        try {
            int length = data.length();
            for (int i = 0; i < length; i++) {
                data.optJSONObject(i).put("ischecked", checked);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public UnPatrolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(UnPatrolViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public UnPatrolViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unpatrol_sms, parent, false);
        return new UnPatrolViewHolder(view);
    }

    public void bindItem(UnPatrolViewHolder holder, int position) {
        // Declared final so the listeners below capture this row's object; a recycled holder gets
        // fresh listeners on every bind.
        final JSONObject item = data.optJSONObject(position);
        holder.projNameView.setText(item.optString("pjnm"));
        holder.patrolManView.setText(item.optString("patrol_uname"));
        holder.phoneView.setText(item.optString("patrol_uphone"));
        holder.smsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
        // The new listener must be installed before setChecked runs. Otherwise setChecked on a
        // recycled holder would fire the previous item's listener and write this row's state into
        // that other object. In this order the callback only writes back the value just read.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    item.put("ischecked", isChecked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // A missing ischecked means unchecked.
        holder.checkBox.setChecked(item.optBoolean("ischecked", false));
    }

    @Override
    public int getItemCount() {
        return data.length();
    }

    /**
     * Caches the row's views once per inflated item_unpatrol_sms layout.
     */
    class UnPatrolViewHolder extends RecyclerView.ViewHolder {

        TextView projNameView;
        TextView patrolManView;
        TextView phoneView;
        ImageView smsImage;
        AppCompatCheckBox checkBox;

        public UnPatrolViewHolder(View itemView) {
            super(itemView);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.cb);
            projNameView = (TextView) itemView.findViewById(R.id.tvProjName);
            patrolManView = (TextView) itemView.findViewById(R.id.tvPatrolMan);
            phoneView = (TextView) itemView.findViewById(R.id.tvPhone);
            smsImage = (ImageView) itemView.findViewById(R.id.imgSms);
        }

    }

    /**
     * Implemented by UnPatrolFragment; receives the JSONObject of the row whose SMS icon was
     * tapped.
     */
    interface OnUnPatrolItemClickListener {
        void onItemClick(JSONObject data);
    }

}
