/*
 * Shows an array of text entries as RecyclerView rows and reports the tapped row's position to a
 * click listener. onCreateViewHolder hands off to inflateViewHolder and onBindViewHolder to
 * bindItem, which reads the adapter's items and itemClickListener fields when a row is bound and
 * when it is tapped.
 */
package com.telrolia.dialog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrolia.dialog.R;
import com.telrolia.dialog.listener.OnItemClickListener;

public class ListRecAdapter extends RecyclerView.Adapter {

    private CharSequence[] items;

    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder creates every holder this adapter hands out.
        bindItem((ListItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ListItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new ListItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialoglib_item_list, parent, false));
    }

    public void bindItem(ListItemViewHolder holder, final int position) {
        holder.nameText.setText(items[position]);
        // A fresh listener is set on each bind, so a recycled row reports the position it was last
        // bound to, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list, so no row is bound.
        return items == null ? 0 : items.length;
    }

    class ListItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public ListItemViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tvItemName);
        }
    }

}
