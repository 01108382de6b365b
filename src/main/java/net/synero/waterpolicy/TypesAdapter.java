/*
 * Shows a JSON array of objects as a list of text rows, one row per element, each displaying that
 * element's "type_name" string.
 */
package net.synero.waterpolicy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypesAdapter extends BaseAdapter {

    private JSONArray items = null;

    public TypesAdapter(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of failing.
        return items == null ? 0 : items.length();
    }

    @Override
    public Object getItem(int position) {
        return this.items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so convertView is never used.
        TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spinner_wp_types, parent, false);
        JSONObject type =  (JSONObject)getItem(position);
        tv.setText(type.optString("type_name"));
        // Storing the whole object as the tag lets code that holds the row view get the entry back
        // without its position.
        tv.setTag(type);

        return tv;
    }
}
