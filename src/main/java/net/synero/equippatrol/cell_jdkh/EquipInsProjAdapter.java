/*
 * Binds a JSON array of patrol points to a three-column grid, with each cell showing the point
 * name, its content count and a saved-status badge. getCount pads the array in place with empty
 * JSONObjects until its length is a multiple of three, so the last row has blank cells. Because
 * the array belongs to the caller, the padding stays in it afterward. getView stores each cell's
 * object on its ViewHolder, and the activity's click listener reads it from there.
 */
package net.synero.equippatrol.cell_jdkh;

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
	private JSONArray items;
	private Context context;

	public EquipInsProjAdapter(Context context, JSONArray items) {
		this.context = context;
		// Keeps the caller's array reference, so getCount's padding changes that same array.
		this.items = items;
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		if (items != null) {
			// pad the list so the last grid row is always full
			int mod = items.length() % 3;
			if (mod > 0) {
				for (int i = 0; i < 3 - mod; i++) {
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
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.ep_position_and_cell_item, null, false);
			viewHolder.projName = (TextView) view.findViewById(R.id.tvProjName);
			viewHolder.statusView = (TextView) view.findViewById(R.id.tvStatu);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		JSONObject projObj = (JSONObject) getItem(i);
		// Stored on the holder so the grid's item click listener can reach the data behind a cell.
		viewHolder.item = projObj;
		String title = projObj.optString("name");
		JSONArray content = projObj.optJSONArray("content");
		// A blank padding cell shows only whitespace; a point named "Pump A" with 4 content
		// entries shows "Pump A" followed by "(4)" on the next line.
		viewHolder.projName.setText(
			TextUtils.isEmpty(title)
				? " \n  "
				: (title.trim() + "\n(" + (content == null ? "0" : String.valueOf(content.length())) + ")"));

		// A missing is_save becomes -1 and falls into the default case, which clears the badge.
		int isSaved = viewHolder.item.optInt("is_save", -1);
		applyStatus(viewHolder.statusView, isSaved);
		return view;
	}

	public class ViewHolder {
		public JSONObject item;
		public TextView projName;
		public TextView statusView;
	}

	private void applyStatus(TextView statusView, int isSaved) {
		// 1 gives a green "normal" badge and 0 a red "abnormal" badge; any other value gives empty
		// text on a transparent background.
		switch (isSaved) {
			case 1:
				statusView.setText(context.getString(R.string.ep_normal));
				statusView.setBackgroundResource(R.drawable.ep_text_green_bg);
				break;
			case 0:
				statusView.setText(context.getString(R.string.ep_unnormal));
				statusView.setBackgroundResource(R.drawable.ep_text_red_bg);
				break;
			default:
				statusView.setText("");
				statusView.setBackgroundColor(Color.TRANSPARENT);
				break;
		}
	}
}
