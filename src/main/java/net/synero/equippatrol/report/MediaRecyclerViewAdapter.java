/*
 * Shows a list of file paths as rows with striped backgrounds, each with its file name, a delete
 * button and a click on the whole row. The adapter works directly on the list it was given, and
 * getFiles returns that same list. addFiles, insertFile and removeFile each change that list and
 * then send the matching notify call, which keeps row positions in step with the data. A row click
 * passes the row's path to the listener set by setOnItemClickListener; with no listener set, row
 * clicks do nothing.
 */
package net.synero.equippatrol.report;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.equippatrol.R;

public class MediaRecyclerViewAdapter extends RecyclerView.Adapter<MediaRecyclerViewAdapter.ViewHolder> {

    private ArrayList<String> files = new ArrayList<>();
    private OnRecyclerViewItemClickListener itemClickListener = null;

    public MediaRecyclerViewAdapter(ArrayList<String> files) {
        this.files = files;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.ep_file_list_item, parent, false);
        switch (viewType) {
            // Odd positions get view type 1001 and the ep_file_bg background, while type 1000
            // keeps the layout's own background, which gives the rows their stripes.
            case 1001:
                layout.setBackgroundResource(R.color.ep_file_bg);
                break;
            default:
                break;
        }
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        // The path is captured at bind time, so a row click reports the path this row was last
        // bound with.
        final String path = files.get(pos);
        holder.fileName.setText(new File(path).getName());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's current position instead of pos, because pos goes stale after
                // earlier rows are removed without rebinding; a row already removed has none.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) removeFile(current);
            }
        });
        // 给整个条目设置点击listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) itemClickListener.onItemClick(view, path);
            }
        });
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives 1000, 1 gives 1001 and 2 gives 1000 again.
        return (position % 2 == 0) ? 1000 : 1001;
    }

    public void addFiles(List<String> paths) {
        // New rows are appended: with 3 files and 2 new paths, rows 3 and 4 are announced as
        // inserted.
        int positionStart = files.size();
        files.addAll(paths);
        notifyItemRangeInserted(positionStart, paths.size());
    }

    public void insertFile(int pos, String path) {
        // Out-of-range positions are clamped: with 3 files, 9 becomes 3 and the file is appended,
        // while -2 becomes 0.
        if (pos > files.size()) {
            pos = files.size();
        }
        if (pos < 0) {
            pos = 0;
        }
        files.add(pos, path);
        notifyItemInserted(pos);
    }

    public void removeFile(int pos) {
        // A position past the last row does nothing; with 3 files, position 3 is ignored.
        if (pos > files.size() - 1) {
            return;
        }
        files.remove(pos);
        notifyItemRemoved(pos);
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String path);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView fileName = null;
        Button deleteButton = null;

        public ViewHolder(View itemView) {
            super(itemView);
            fileName = (TextView) itemView.findViewById(R.id.tvFileName);
            deleteButton = (Button) itemView.findViewById(R.id.btnDel);
        }
    }
}
