/*
 * Lists media file paths in a RecyclerView, showing each file's name with a delete button on rows
 * with alternating backgrounds. The list given to the constructor is kept as the live backing
 * list. addFiles, insertFile and removeFile change it and send the matching notification, so only
 * the affected rows update. getFiles returns that same list, so callers see the current set after
 * deletions.
 */
package net.synero.dailymaintain.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.dailymaintain.R;

/**
 * 展示媒体文件的RecyclerView适配器
 */

public class MediaRecyclerViewAdapter extends RecyclerView.Adapter {

    ///////////////////////////////////////////////////////////////////////////
    // Vars
    ///////////////////////////////////////////////////////////////////////////
    private ArrayList<String> files = new ArrayList<>();
    private OnRecyclerViewItemClickListener itemClickListener = null;

    ///////////////////////////////////////////////////////////////////////////
    // Override Methods
    public MediaRecyclerViewAdapter(ArrayList<String> files) {
        this.files = files;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ViewHolder onCreateFileViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dailymaintain_report_file_item, parent, false);

        // The view type sets the background when the view is created. RecyclerView reuses a view
        // only for the same type, so odd rows keep the ins_file_bg2 background and even rows keep
        // the layout's own.
        switch (viewType) {
            case 1000:
                break;
            case 1001:
                itemView.setBackgroundResource(R.color.ins_file_bg2);
                break;
        }
        return new ViewHolder(itemView);
    }

    public void bindFileViewHolder(final ViewHolder holder, int position) {
        final String path = files.get(position);
        File file = new File(path);
        holder.fileNameView.setText(file.getName());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows shift after inserts and removals
                // without being rebound, so the position given to bind may be stale. A row already
                // removed, and not yet laid out again, has no adapter position and is left alone.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) removeFile(pos);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onItemClick(v, path);
            }
        });
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFileViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateFileViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give 1000 and odd positions give 1001, the two cases handled in
        // onCreateFileViewHolder.
        return position % 2 == 0 ? 1000 : 1001;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Custom Methods
    public void addFiles(List<String> files) {
        // The old size marks where the new rows begin: 3 existing paths plus 2 new ones notifies
        // an insert of 2 rows at position 3.
        int count = this.files.size();
        this.files.addAll(files);
        notifyItemRangeInserted(count, files.size());
    }

    public void insertFile(int i, String file) {
        // Out-of-range indexes are clamped into 0..size. With 4 files, an index of 9 appends at 4
        // and an index of -2 inserts at 0.
        if (i > files.size()) i = files.size();
        if (i < 0) i = 0;
        files.add(i, file);
        notifyItemInserted(i);
    }

    public void removeFile(int i) {
        // An index at or beyond the size returns without changing the list or notifying.
        if (i > (files.size() - 1)) return;
        files.remove(i);
        notifyItemRemoved(i);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner Class
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameView = null;
        Button deleteButton = null;

        public ViewHolder(View view) {
            super(view);
            fileNameView = (TextView) view.findViewById(R.id.tvFileName);
            deleteButton = (Button) view.findViewById(R.id.btnDel);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String file);
    }
}
