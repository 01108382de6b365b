/*
 * Shows each sign-in record as one text line: a sign-in or sign-out label followed by the HH:mm
 * part of sign_tm. The JSON array is held by reference and replaced through setData. getSignRecord
 * lets the presenter read the last record to choose the next action.
 */
package net.synero.waterstandardization.signin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.baselibrary.util.DateUtil;
import net.synero.waterstandardization.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SigninedRecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only source of holders here.
        bindItem((SigninedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    class SigninedViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public SigninedViewHolder(View itemView) {
            super(itemView);
            // The signined_item layout's root view must be a TextView for this cast to succeed.
            textView = (TextView) itemView;
        }
    }

    private JSONArray data = null;

    public SigninedRecAdapter(JSONArray data) {
        // A null argument becomes an empty array. setData stores null as given, and getItemCount
        // and getSignRecord treat a null array as empty.
        this.data = (data == null) ? new JSONArray() : data;
    }

    public void setData(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public SigninedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.signined_item, parent, false);
        return new SigninedViewHolder(view);
    }

    public void bindItem(SigninedViewHolder holder, int index) {
        JSONObject jo = data.optJSONObject(index);
        //签到 签退字样显示名称
        int signStatus = jo.optInt("sign_status");
        final String signState = (signStatus == 0)
                ? holder.itemView.getResources().getString(R.string.signin_time_signined)
                : holder.itemView.getResources().getString(R.string.signin_time_signouted);
        //数据正式显示
        holder.textView.setText(signState + DateUtil.convertDateFormat(jo.optString("sign_tm").replace("T", " "), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
    }

    public JSONObject getSignRecord(int index) {
        // Out-of-range indexes, such as -1 from an empty list, return null.
        if (data != null && index < data.length() && index >= 0)
            return data.optJSONObject(index);
        return null;
    }

    @Override
    public int getItemCount() {
        return (data == null) ? 0 : data.length();
    }

}
