/*
 * Feeds an AdapterView from a JSONArray of cell objects, labelling each cell with its name and
 * check-point count. getCount pads the array with empty objects up to a multiple of three, and
 * getView draws those padding entries as blank labels. Views are reused through the ViewHolder
 * kept in each view's tag.
 */
package net.synero.dailymaintain.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.dailymaintain.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日常巡检单元格adapter
 */

public class DailyMaintainCellAdapter extends BaseAdapter {
    private Context context = null;
    private JSONArray data = null;

    public DailyMaintainCellAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        //不足补全空item
        if (data == null) return 0;
        // The padding goes into the array itself and stays there. With 7 entries, mod is 1, so two
        // empty objects are appended and 9 is returned; later calls find mod 0 and add nothing.
        int count = data.length();
        int mod = count % 3;
        if (mod > 0) {
            int m = 3 - mod;
            for (int i = 0; i < m; i++)
                data.put(new JSONObject());
        }
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        return data.optJSONObject(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.dailymaintain_cell_item, null, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvProjName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject obj = (JSONObject) getItem(position);
        holder.item = obj;
        String cellName = obj.optString("positionname");
        JSONArray arrCheckPoint = obj.optJSONArray("patrol_info_list");
        // The closing parenthesis is part of checkCount. A cell named "Gate" with three entries in
        // patrol_info_list reads "Gate", a newline, then "(3)"; a missing list counts as 0.
        String checkCount = (arrCheckPoint == null ? "0" : String.valueOf(arrCheckPoint.length())) + ")";
        // Padding objects have no positionname, so they get a blank two-line label instead of a
        // name and count.
        holder.nameView.setText(TextUtils.isEmpty(cellName) ? " \n  " : cellName.trim() + "\n(" + checkCount);
        return convertView;
    }

    public class ViewHolder {
        public TextView nameView;
        public JSONObject item;
    }
}
