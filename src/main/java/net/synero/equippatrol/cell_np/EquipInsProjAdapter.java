/*
 * Presents patrol-point JSON objects as grid cells showing each name, the count of its "content"
 * entries and a status badge taken from is_save. getCount pads the list with empty objects up to a
 * multiple of three, and those padding cells render as blank. Each cell's ViewHolder keeps its
 * JSON item so the activity's click listener can read it.
 */
package net.synero.equippatrol.cell_np;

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

public class EquipInsProjAdapter extends BaseAdapter {

    private Context context;
    private JSONArray items;

    public EquipInsProjAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged, as filterProjects does.
     */
    public void setData(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            int mod;
            // 补齐到3的倍数，使网格每行填满
            if ((mod = items.length() % 3) > 0) {
                for (int i = 0; i < (3 - mod); i++) {
                    items.put(new JSONObject());
                }
            }

            return items.length();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return items.optJSONObject(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder viewHolder;

        // Rows are inflated once and then reused through convertView, with their views cached in
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            v = LayoutInflater.from(context).inflate(R.layout.ep_position_and_cell_item, null, false);
            viewHolder.nameView = (TextView) v.findViewById(R.id.tvProjName);
            viewHolder.statusView = (TextView) v.findViewById(R.id.tvStatu);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }

        JSONObject item = (JSONObject) getItem(position);
        viewHolder.item = item;

        String name = item.optString("name");
        JSONArray content = item.optJSONArray("content");
        // A name of " Valve " with 3 content entries shows "Valve\n(3)". Padding cells have no
        // name and get two-line blank text.
        viewHolder.nameView.setText(TextUtils.isEmpty(name) ? " \n  " :
                (name.trim() + "\n(" + (content == null ? "0" : content.length()) + ")"));

        // A missing is_save defaults to -1, which selects the cleared badge.
        int isSave = viewHolder.item.optInt("is_save", -1);
        bindStatus(viewHolder.statusView, isSave);
        return v;
    }

    /**
     * 0 shows the red abnormal badge and 1 the green normal badge. Any other value clears both
     * text and background, so a reused cell does not keep an earlier badge.
     */
    private void bindStatus(TextView textView, int status) {
        switch (status) {
            case 0:
                textView.setText(context.getString(R.string.ep_unnormal));
                textView.setBackgroundResource(R.drawable.ep_text_red_bg);
                break;
            case 1:
                textView.setText(context.getString(R.string.ep_normal));
                textView.setBackgroundResource(R.drawable.ep_text_green_bg);
                break;
            default:
                textView.setText("");
                textView.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
    }

    public class ViewHolder {
        public TextView nameView, statusView;
        /**
         * Set on every getView call so it always matches the cell's current position.
         */
        public JSONObject item;
    }

}
