/*
 * Adapter that lists media file paths for a report, showing each file's name with a delete button
 * and alternating row backgrounds. It keeps the very list passed to its constructor, and getItems
 * hands that same list back, so what addItem, addItems and removeItem change is what the caller
 * later reads. Row taps hand the full path to the registered click listener.
 */
package net.synero.waterpatrol.report;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.waterpatrol.R;

public class MediaRecyclerViewAdapter extends RecyclerView.Adapter<MediaRecyclerViewAdapter.ViewHolder> {

    /**
     * Replaced by the constructor's list; getItemCount treats a null list as empty.
     */
    private ArrayList<String> items = new ArrayList<String>();
    private OnRecyclerViewItemClickListener itemClickListener = null;

    public MediaRecyclerViewAdapter(ArrayList<String> data) {
        items = data;
    }

    public void setItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {  //创建一个viewholder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_file_list_item, parent, false);
        // Odd rows (view type 1001) get the wp_file_bg background and even rows keep the layout's
        // own, giving striped rows.
        switch (viewType) {
            case 1000:
                //first row
                break;
            case 1001:
                //second row
                view.setBackgroundResource(R.color.wp_file_bg);
                break;
            default:
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {   //填充onCreateViewHolder中新建viewholder中的控件
        final String path = items.get(position);
        // Only the last path segment is shown, e.g. "/sdcard/photos/IMG1.png" shows "IMG1.png";
        // the click handler below still gets the full path captured at bind time.
        holder.fileNameView.setText(new File(path).getName());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's adapter position at click time, because earlier removals
                // shift rows without rebinding this one; a row already removed has none.
                removeItem(holder.getAdapterPosition());
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setItemClickListener has been called.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, path);
                }
            }
        });
    }

    public ArrayList<String> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {   //返回条目数
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {  //根据条目位置返回view的类型
        // Even positions map to 1000 and odd ones to 1001, e.g. position 3 gives 1001.
        if (position % 2 == 0) {
            return 1000;
        } else {
            return 1001;
        }
    }

    public void addItems(List<String> list) {
        // The new items start at the old size, e.g. 2 existing paths plus 3 new notify an insert
        // of 3 rows from position 2.
        int oldPosition = items.size();
        items.addAll(list);
        this.notifyItemRangeInserted(oldPosition, list.size());
    }

    public void addItem(String path) {
        // Null or empty paths are dropped, so a failed path lookup adds no row.
        if (TextUtils.isEmpty(path))
            return;

        items.add(path);
        this.notifyItemInserted(items.size() - 1);
    }

    public void removeItem(int position) {
        // Positions past the end, or none (a repeated delete click on a row already removed), are
        // ignored.
        if (position < 0 || position > items.size() - 1) {
            return;
        }
        // The int overload of remove deletes by index, not by value.
        items.remove(position);
        this.notifyItemRemoved(position);
    }

    /**
     * RecyclerView item点击事件
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String filePath);
    }

    /***
     * 内部实体viewHolder类
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameView = null;
        Button deleteButton = null;

        public ViewHolder(View itemView) {
            super(itemView);
            fileNameView = (TextView) itemView.findViewById(R.id.tvFileName);
            deleteButton = (Button) itemView.findViewById(R.id.btnDel);
        }
    }
}
