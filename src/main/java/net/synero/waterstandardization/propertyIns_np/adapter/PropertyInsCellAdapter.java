/*
 * Feeds a grid of inspection cells from a JSONArray of objects; each cell shows a name with its
 * content count and a status label. getCount pads the array with empty objects up to a multiple of
 * three so the grid ends on a full row, and getView renders those padding cells blank. View
 * holders are cached in each row's tag and reused whenever convertView is passed back.
 */
package net.synero.waterstandardization.propertyIns_np.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.waterstandardization.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyInsCellAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;

    public PropertyInsCellAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Only swaps the array reference; notifyDataSetChanged is not called here.
     */
    public void setData(JSONArray data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        if (this.data != null) {
            //保证gridview显示整行
            int remider = this.data.length() % 3;
            if (remider > 0) {
                for (int i = 0; i < (3 - remider); i++) {
                    this.data.put(new JSONObject());
                }
            }
            return this.data.length();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.propertyins_cell_item, null, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvProjName);
            holder.statusView = (TextView) convertView.findViewById(R.id.tvStatu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject item = (JSONObject) getItem(position);
        holder.item = item;
        String name = item.optString("name");
        JSONArray cArr = item.optJSONArray("content");
        // A blank or missing name, as in padding cells, yields a whitespace two-line label.
        // Otherwise the count of content entries is appended, so name " Pump " with 3 entries
        // shows "Pump\n(3)".
        holder.nameView.setText(TextUtils.isEmpty(name) ? " \n  " : name.trim() + "\n(" + (cArr == null ? 0 : cArr.length()) + ")");
        // -1 is the fallback when is_save is missing, and updateStatus turns it into an empty,
        // transparent label.
        int statu = holder.item.optInt("is_save", -1);
        updateStatus(holder.statusView, statu);
        return convertView;
    }

    private void updateStatus(TextView tv, int statut) {
        // 0 shows the abnormal text on a red background and 1 shows the normal text on green.
        // Every other value, including -1, clears the text and background.
        switch (statut) {
            case 0:
                tv.setText(context.getString(R.string.ins_unnormal));
                tv.setBackgroundResource(R.drawable.text_red_bg);
                break;
            case 1:
                tv.setText(context.getString(R.string.ins_normal));
                tv.setBackgroundResource(R.drawable.text_green_bg);
                break;
            default:
                tv.setText("");
                tv.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
    }

    public class ViewHolder {
        /**
         * Holds the JSON object most recently bound to this holder.
         */
        public JSONObject item;
        public TextView nameView;
        public TextView statusView;
    }
}
