/*
 * Shows a list of file paths as rows, each with the file's name and a delete button, and keeps the
 * backing list and the RecyclerView notifications in step. Rows are created by
 * createItemViewHolder and filled by bindItem. The delete button removes its row through
 * removeItem, while a tap elsewhere on the row hands the full path to the registered listener. The
 * constructor keeps the caller's list by reference, so addItems, insertItem and removeItem change
 * that list and getItems returns it.
 */
package net.synero.waterstandardization.propertyIns_np.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.waterstandardization.R;

public class MediaRecyclerViewAdapter extends RecyclerView.Adapter {

    private ArrayList<String> items = new ArrayList<>();
    private OnRecyclerViewItemClickListener itemClickListener = null;

    ////////////////////////////////////////////////////////
    //data binding
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MediaRecyclerViewAdapter(ArrayList<String> items) {
        this.items = items;
    }

    ////////////////////////////////////////////////////////
    //interface
    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View view, String path);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    //定义ViewHolder内部类
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileName = null;
        Button deleteButton = null;

        //定义内部类的构造器
        public ViewHolder(View view) {
            super(view);
            //获取子布局里面的各控件id
            fileName = (TextView) view.findViewById(R.id.tvFileName);
            deleteButton = (Button) view.findViewById(R.id.btnDel);
        }
    }

    /**
     * viewType comes from getItemViewType. Odd positions give 1001, which gets the alternate
     * background colour, while 1000 keeps the layout's own background.
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.propertyins_report_file_item, parent, false);
        switch (viewType) {
            case 1001:
                view.setBackgroundResource(R.color.ins_file_bg2);
                break;
        }
        return new ViewHolder(view);
    }

    public void bindItem(final ViewHolder holder, int position) {
        //first get the file path
        final String path = items.get(position);
        // Only the last path segment is shown, so a path ending in "/docs/a.jpg" shows "a.jpg".
        holder.fileName.setText(new File(path).getName());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is read at click time because the bound position goes stale
                // once earlier rows are removed; a row already removed has none.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) removeItem(pos);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // path is the value captured when this row was bound, so the listener receives the
                // full path, not the displayed name.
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
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        //different types
        return (position % 2 == 0) ? 1000 : 1001;
    }

    public void addItems(List<String> path) {
        // The old size is the index of the first new row. For example, 3 items plus 2 new paths
        // notify an inserted range that starts at 3 and has length 2.
        int size = items.size();
        items.addAll(path);
        notifyItemRangeInserted(size, path.size());
    }

    public void insertItem(int pos, String path) {
        // Out-of-range positions are clamped so add never goes past either end. With 3 items, pos
        // 7 becomes 3 (an append) and pos -2 becomes 0.
        if (pos > items.size()) pos = items.size();
        if (pos < 0) pos = 0;
        items.add(pos, path);
        notifyItemInserted(pos);
    }

    public void removeItem(int pos) {
        // A position past the last index is ignored, so a position that went stale after the list
        // shrank does nothing instead of throwing.
        if (pos > items.size() - 1) return;
        items.remove(pos);
        notifyItemRemoved(pos);
    }
}
