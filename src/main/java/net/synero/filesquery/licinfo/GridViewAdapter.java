/*
 * Adapter for a grid of attachment thumbnails backed by a JSONArray of file records. getView
 * reuses rows through a view holder kept in the row's tag, loads image files from rootUrl joined
 * with the record's filepath, and clears rows that are not images. The holder also keeps the bound
 * record and URL, so an item click handler can read them from the clicked view's tag.
 */
package net.synero.filesquery.licinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.synero.filesquery.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridViewAdapter extends BaseAdapter {
    private JSONArray items = null;
    private String rootUrl;

    public GridViewAdapter(String rootUrl, JSONArray items) {
        this.items = items;
        this.rootUrl = rootUrl;
    }

    @Override
    public int getCount() {
        // A null array shows as an empty grid.
        if (items == null) return 0;
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject gives null for an index out of range or for an entry that is not an
        // object.
        return items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnnexViewHolder holder;
        if (convertView == null) {
            holder = new AnnexViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fq_lic_item, null, false);
            holder.image = (ImageView) convertView.findViewById(R.id.imgAnnex);
            convertView.setTag(holder);
        } else {
            holder = (AnnexViewHolder) convertView.getTag();
        }

        JSONObject item = (JSONObject) getItem(position);

        String filetype = item.optString("filetype");

        // Substring match, so a type such as "image/png" also counts. A recycled view that is not
        // an image drops the image and url it showed before.
        if (filetype.contains("jpg") || filetype.contains("png") || filetype.contains("jpeg") ||filetype.contains("webp")) {
            // Example: rootUrl "root" and filepath "a/b.jpg" give "root/a/b.jpg".
            holder.url = rootUrl + "/" + item.optString("filepath");
            // Caches both the source and the resized image on disk; a failed load shows the error
            // image.
            Glide.with(convertView.getContext())
                    .load(holder.url)
                    .error(R.mipmap.image_error)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.image);
        } else {
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
            holder.url = null;
        }

        // Set on every bind, so a recycled row's tag always points at the record it now shows.
        holder.item = item;
        holder.items = items;

        return convertView;
    }

    public class AnnexViewHolder {
        public ImageView image;
        public String url;
        public JSONObject item;
        public JSONArray items;
    }
}
