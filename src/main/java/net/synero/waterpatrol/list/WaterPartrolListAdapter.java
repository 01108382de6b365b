/*
 * Feeds the project grid from a JSONArray of project objects and shows each project's pjnm.
 * getCount pads the array with empty objects up to a multiple of three, which changes the array it
 * was given. count keeps the real project count from construction. It lets getView call the
 * listener once when exactly one project came back.
 */
package net.synero.waterpatrol.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.waterpatrol.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 右侧项目列表适配器
 */
public class WaterPartrolListAdapter extends BaseAdapter {

    private Context context;

    private JSONArray data;

    /**
     * The real size before padding; set to 2 after the single-project callback so the callback
     * fires only once.
     */
    private int count = 0;

    public interface ShowWPListDialogListener {
                void onFirstItemBound(ViewHolder viewHolder);
    }

    private ShowWPListDialogListener listener;

    public void setListener(ShowWPListDialogListener listener) {
        this.listener = listener;
    }

    public WaterPartrolListAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
        count = data.length();
    }

    @Override
    public int getCount() {
        if (data != null) {
            // With 4 projects, 4 % 3 = 1, so two empty objects are added and the count becomes 6.
            // Later calls find a multiple of three and add nothing.
            int num = data.length() % 3;
            if (num > 0) {
                for (int i = 0; i < 3 - num; i++) {
                    data.put(new JSONObject());
                }
            }
            return data.length();
        } else {
            return 0;
        }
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wp_list_item, null, false);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tvProjName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Padding cells bind an empty object, so their name shows blank.
        viewHolder.cellData = (JSONObject) getItem(position);
        String name = viewHolder.cellData.optString("pjnm", "");
        viewHolder.nameText.setText(name);
        // Checks the real count from construction, not the padded length.
        if (count == 1) {
            count++;
            if (listener != null) {
                listener.onFirstItemBound(viewHolder);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView nameText;
        public JSONObject cellData;
    }

}
