/*
 * Shows a list of file paths as rows with the file name and a delete button, on alternating
 * backgrounds. Rows are added through addItem and addItems and removed through their own delete
 * button; tapping a row passes its full path to the registered OnRecyclerViewItemClickListener.
 * The constructor keeps the list it is given and getItems returns that same list, so the caller
 * reads the current rows directly.
 */
package net.synero.waterpolicy;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaRecyclerViewAdapter extends RecyclerView.Adapter {
    /**
     * The initial empty list is replaced by the one given to the constructor.
     */
    private ArrayList<String> items = new ArrayList<>();
    private OnRecyclerViewItemClickListener itemClickListener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds every holder as this ViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MediaRecyclerViewAdapter(ArrayList<String> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ins_file_list_item, parent, false);
        // Only the background differs: 1000 keeps the layout's default and 1001 uses ins_file_bg2.
        switch (viewType) {
            case 1000:
                break;
            case 1001:
                view.setBackgroundResource(R.color.ins_file_bg2);
                break;
            default:
                break;
        }
        return new ViewHolder(view);
    }

    public void bindItem(final ViewHolder holder, int position) {
        // The path is captured at bind time and used for the row click.
        final String path = this.items.get(position);
        holder.fileNameView.setText(new File(path).getName());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, because earlier removals
                // shift the rows; a row already being removed has none (-1).
                removeItem(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, path);
                }
            }
        });
    }

    public ArrayList<String> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions get 1000 and odd ones 1001; for example, position 3 gives 1001.
        return position % 2 == 0 ? 1000 : 1001;
    }

    /**
     * 一次性添加
     */
    public void addItems(List<String> datas) {
        // The old size is read before adding, so the notified range starts at the first new row:
        // with 2 rows and 3 added, positions 2 to 4 are notified.
        int index = items.size();
        this.items.addAll(datas);
        notifyItemRangeInserted(index, datas.size());
    }

    /**
     * 单个添加
     */
    public void addItem(String data) {
        this.items.add(data);
        // The new item is last, at size minus one.
        notifyItemInserted(this.items.size() - 1);
    }

    /**
     * 删除
     */
    public void removeItem(int position) {
        // Out-of-range positions are ignored, such as -1 for a row that is already being removed.
        if (position < 0 || position > this.items.size() - 1) {
            return;
        }
        this.items.remove(position);
        // Only the removed row is notified; the rows after it are not rebound.
        notifyItemRemoved(position);
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String path);
    }

    /**
     * Holds the name view and delete button, looked up once for each inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameView = null;
        Button deleteButton = null;

        public ViewHolder(View itemView) {
            super(itemView);
            this.fileNameView = (TextView) itemView.findViewById(R.id.tvFileName);
            this.deleteButton = (Button) itemView.findViewById(R.id.btnDel);
        }
    }
}
