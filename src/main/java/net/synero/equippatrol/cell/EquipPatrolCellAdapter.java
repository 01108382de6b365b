/*
 * Binds cell JSON objects to grid items, each showing the cell name with its content count and a
 * status badge. getCount pads the array it holds, in place, with empty JSONObjects up to a
 * multiple of three, and these render as blank cells. setCells only swaps the array, so callers
 * follow it with notifyDataSetChanged. Each item view keeps a ViewHolder tag that carries the
 * bound JSONObject, which the activity's click handler reads.
 */
package net.synero.equippatrol.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.equippatrol.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipPatrolCellAdapter extends BaseAdapter {
    private Context context = null;
    private JSONArray cells = null;

    public EquipPatrolCellAdapter(Context context, JSONArray cells) {
        this.context = context;
        this.cells = cells;
    }

    public void setCells(JSONArray cells) {
        this.cells = cells;
    }

    @Override
    public int getCount() {
        if (cells != null) {
            // Pad with empty items so the three-column grid always fills its last row
            int mod = cells.length() % 3;
            if (mod > 0) {
                for (int i = 0; i < 3 - mod; i++) {
                    cells.put(new JSONObject());
                }
            }
            return cells.length();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return cells.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the item layout's root layout parameters are not
            // applied by the grid.
            view = LayoutInflater.from(context).inflate(R.layout.ep_position_and_cell_item, null, false);
            holder.nameView = (TextView) view.findViewById(R.id.tvProjName);
            holder.statusView = (TextView) view.findViewById(R.id.tvStatu);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        JSONObject item = (JSONObject) getItem(position);
        holder.item = item;
        String name = item.optString("name");
        JSONArray content = item.optJSONArray("content");
        String count = (content == null) ? "0" : String.valueOf(content.length());
        // A blank name shows " \n  " so the cell keeps two lines of height. Otherwise " Valve "
        // with 2 content entries shows "Valve\n(2)".
        holder.nameView.setText(TextUtils.isEmpty(name) ? " \n  " : (name.trim() + "\n(" + count + ")"));
        // A missing "is_save" gives -1, which falls to the blank badge.
        int isSave = holder.item.optInt("is_save", -1);
        bindStatus(holder.statusView, isSave);
        return view;
    }

    /**
     * 0 shows a red abnormal badge and 1 a green normal badge. Every other value clears both the
     * text and the background, which recycled views need.
     */
    private void bindStatus(TextView tv, int status) {
        switch (status) {
            case 0:
                tv.setText(context.getString(R.string.ep_unnormal));
                tv.setBackgroundResource(R.drawable.ep_text_red_bg);
                break;
            case 1:
                tv.setText(context.getString(R.string.ep_normal));
                tv.setBackgroundResource(R.drawable.ep_text_green_bg);
                break;
            default:
                tv.setText("");
                tv.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
    }

    public class ViewHolder {
        public TextView nameView;
        public TextView statusView;
        public JSONObject item;
    }
}
