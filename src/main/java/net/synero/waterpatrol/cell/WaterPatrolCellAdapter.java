/*
 * Backs the activity's cell grid with a JSONArray of cell objects laid out three per row. Each
 * cell shows its name and a badge for its safety flag. The view holder keeps the cell object so
 * that the activity's click listener can read it.
 */
package net.synero.waterpatrol.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.waterpatrol.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterPatrolCellAdapter extends BaseAdapter{
    private Context context;
    private JSONArray cells;

    public WaterPatrolCellAdapter(Context context, JSONArray cells) {
        this.context = context;
        this.cells = cells;
    }

    /**
     * Replaces the array by reference and redraws the grid. Padding in getCount is added to this
     * same array.
     */
    public void setCells(JSONArray cells) {
        this.cells = cells;
        notifyDataSetChanged();
    }

    /**
     * For example, 7 cells give 7 % 3 = 1, so 2 empty objects are appended and 9 is returned.
     * Later calls find a multiple of 3 and add nothing.
     */
    @Override
    public int getCount() {
        if(cells != null){
            // pad the list with empty cells to fill the last row of three
            int flag = cells.length() % 3;
            if(flag > 0){
                for(int i=0;i<3 - flag;i++){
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

    /**
     * Reuses convertView and its holder when one is given. The badge is hidden first so that a
     * recycled view does not keep an old badge. An is_safe of 1 shows the green normal badge and 0
     * shows the red one; a missing value falls back to 9999 and shows none. Padding cells show an
     * empty name and no badge.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wp_cell_item, null, false);
            holder.nameView = (TextView)convertView.findViewById(R.id.tvProjName);
            holder.statusView = (TextView)convertView.findViewById(R.id.tvStatu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject cell = (JSONObject) getItem(position);
        holder.item = cell;
        String cellName = cell.optString("cell_name");
        holder.nameView.setText(TextUtils.isEmpty(cellName)?"":cellName);

        holder.statusView.setVisibility(View.GONE);
        if(cell.optInt("is_safe",9999) == 1){
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(convertView.getResources().getString(R.string.wp_normal));
            holder.statusView.setBackgroundResource(R.drawable.wp_text_green_bg);
        }else if (cell.optInt("is_safe",9999) == 0){
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(convertView.getResources().getString(R.string.wp_unnormal));
            holder.statusView.setBackgroundResource(R.drawable.wp_text_red_bg);
        }

        return convertView;
    }

    /**
     * item is set on every getView call, so it always matches the position currently shown.
     */
    public class ViewHolder{
        public JSONObject item;
        public TextView nameView;
        public TextView statusView;
    }
}
