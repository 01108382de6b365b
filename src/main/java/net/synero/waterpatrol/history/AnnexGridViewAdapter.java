/*
 * Supplies a grid with one thumbnail cell per attachment object in a JSON array, and picks the
 * picture from the object's annex_type text. Image types are loaded from a URL built from head
 * plus annex_path. Video and audio types get fixed icons, and any other type gets the error icon.
 * Each cell's tag holds a holder with its JSON object, which the history fragment's click handler
 * reads back.
 */
package net.synero.waterpatrol.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.synero.waterpatrol.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史信息 附件 视图 Adapter
 */

public class AnnexGridViewAdapter extends BaseAdapter {

    /**
     * Attachment objects shown in the grid. This may be null, which getCount treats as zero cells.
     */
    private JSONArray annexes = null;

    public AnnexGridViewAdapter(JSONArray annexes) {
        this.annexes = annexes;
    }

    @Override
    public int getCount() {
        return (annexes == null) ? 0 : annexes.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null for an index past the array or for an entry that is not an
        // object.
        return annexes.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnnexViewHolder holder;
        // A new cell is inflated only when no recycled view is given; otherwise the holder stored
        // in the view's tag is reused.
        if (convertView == null) {
            holder = new AnnexViewHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_annex_item, null, false);
            holder.image = convertView.findViewById(R.id.imgAnnex);
            convertView.setTag(holder);
        } else {
            holder = (AnnexViewHolder) convertView.getTag();
        }
        JSONObject annexObj = (JSONObject) getItem(position);
        String type = annexObj.optString("annex_type");
        // Matching uses contains on the type text, so any type holding "jpg" counts as an image.
        // HisReportFragment uses the same four image extensions, and the lists must agree.
        if (type.contains("jpg") || type.contains("png") || type.contains("jpeg") || type.contains("webp")) {
            String path = annexObj.optString("head") + annexObj.optString("annex_path");
            // Backslashes in the joined path become forward slashes before Glide loads it, and a
            // failed load shows the error icon.
            Glide.with(convertView.getContext()).load(path.replace("\\", "/"))
                    .error(R.mipmap.wp_image_error).crossFade().into(holder.image);
        } else if (type.contains("mp4") || type.contains("mov")) {
            holder.image.setImageResource(R.mipmap.wp_image_video);
        } else if (type.contains("amr") || type.contains("mp3") || type.contains("wav")) {
            holder.image.setImageResource(R.mipmap.wp_image_audio);
        } else {
            holder.image.setImageResource(R.mipmap.wp_image_error);
        }
        // This is set on every call, not only on inflation, because a recycled cell must point at
        // its current position's object when it is clicked.
        holder.item = annexObj;
        return convertView;
    }

    public class AnnexViewHolder {
        public ImageView image = null;
        public JSONObject item = null;

    }
}
