/*
 * Feeds the project grid from a JSONArray of project objects. When asked for its count, it pads
 * the array with empty objects until the length is a multiple of 3, so every row fills. Each
 * cell's ViewHolder keeps its project JSON for click handling. When exactly one real project was
 * supplied, the first getView call passes its holder to the listener, at most once per adapter.
 */
package net.synero.equippatrol.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.equippatrol.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 项目列表适配器
 */
public class EquipPatrolListAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;
    /**
     * The real project count, taken before getCount adds padding. getView uses it to detect the
     * single-project case.
     */
    private int count;
    //自动触发一次通用列表的项目
    private int autoDialogShown = 0;

    public class ViewHolder {
        public TextView nameView;
        public JSONObject project;
    }

    public EquipPatrolListAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
        this.count = data != null ? data.length() : 0;
    }

    public void setData(JSONArray data) {
        this.data = data;
        // Count is captured here, before any padding from getCount.
        this.count = data.length();
        notifyDataSetChanged();
    }

    private ShowWPListDialogListener listener;

    public interface ShowWPListDialogListener {
        void onItemSelected(ViewHolder holder);
    }

    public void setListener(ShowWPListDialogListener listener) {
        this.listener = listener;
    }

    /**
     * This appends padding to data itself. For example, 4 projects give r=1, two empty objects are
     * added and the result is 6. Later calls add nothing because the length is already a multiple
     * of 3. An empty array stays 0.
     */
    public int getCount() {
        if (data != null) {
            // 补齐为3的倍数，使网格每行填满
            int r = data.length() % 3;
            if (r > 0) {
                for (int i = 0; i < 3 - r; i++) {
                    data.put(new JSONObject());
                }
            }
            return data.length();
        }
        return 0;
    }

    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ep_list_item, null, false);

            viewHolder.nameView = (TextView) view.findViewById(R.id.tvProjName);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Padding cells get an empty JSONObject, so their name shows as "".
        viewHolder.project = (JSONObject) this.getItem(position);

        String projname = viewHolder.project.optString("pjnm", "");
        viewHolder.nameView.setText(projname);

        //如果只有一个通用巡视列表，则直接显示
        if (count == 1) {
            // The counter stops repeat triggers, since getView runs again on every redraw or
            // scroll.
            if (autoDialogShown == 0) {
                autoDialogShown++;
                if (this.listener != null) {
                    this.listener.onItemSelected(viewHolder);
                }
            }
        }
        return view;
    }
}
