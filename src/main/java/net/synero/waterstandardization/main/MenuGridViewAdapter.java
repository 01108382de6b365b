/*
 * Adapts the presenter's menu JSON array to the grid. It pads the array with empty objects up to a
 * multiple of 3 cells. Each cell shows a remote or built-in icon and the app name, and it keeps
 * its JSON item on a ViewHolder stored as the view tag. The click listener reads that item back.
 */
package net.synero.waterstandardization.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.synero.waterstandardization.R;
import net.synero.waterstandardization.common.Module;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 主菜单表格适配器
 */

public class MenuGridViewAdapter extends BaseAdapter {
    private JSONArray menuArray;
    private Context context;

    public MenuGridViewAdapter(Context context, JSONArray array) {
        this.context = context;
        this.menuArray = array;
    }

    @Override
    public int getCount() {
        // Pads the shared array in place with empty JSONObjects so that full rows of 3 fill the
        // grid. Example: 7 items give a remainder of 1, so 2 are added for 9. After padding, later
        // calls add nothing.
        if (menuArray != null) {
            int remainder = menuArray.length() % 3;
            if (remainder > 0) {
                for (int i = 0; i < 3 - remainder; i++)
                    menuArray.put(new JSONObject());
            }
            return menuArray.length();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return menuArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // New cells get a ViewHolder stored as their tag; recycled cells reuse it.
            convertView = LayoutInflater.from(context).inflate(R.layout.main_menu_item, null, false);
            vh.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
            vh.name = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        JSONObject item = (JSONObject) getItem(position);
        // The holder carries the item so a click can open the right app.
        vh.item = item;
        String iconUrl = item.optString("ICONBYANDROID");
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(context).load(iconUrl).placeholder(R.mipmap.tm).into(vh.icon);
        } else {
            // Without ICONBYANDROID, the icon comes from Module.iconResIds, keyed by APPCODE with
            // any web_ prefix removed. Padding cells have no code and no name.
            Glide.with(context).load(Module.iconResIds.get(item.optString("APPCODE").replace("web_", ""))).placeholder(R.mipmap.tm).into(vh.icon);
        }
        vh.name.setText(item.optString("APPNAME"));

        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView name;
        public JSONObject item;
    }
}
