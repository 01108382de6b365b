/*
 * Dialog fragment whose content is a vertical list. createContentView inflates the list layout,
 * then setupRecyclerView gives its RecyclerView a linear layout manager, a gray divider decoration
 * and the adapter from getAdapter. Because that adapter is kept in a field, recreating the view
 * rebinds the same items.
 */
package com.telrolia.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrolia.dialog.adapter.ListRecAdapter;
import com.telrolia.dialog.base.BaseDialogFragment;
import com.telrolia.widget.divider.DividerItemDecoration;

public class ListDialog extends BaseDialogFragment {
    private ListRecAdapter adapter;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent and attachToRoot false, the root's layout parameters from the XML are
        // not applied here.
        View view = inflater.inflate(R.layout.dialoglib_list, null, false);
        setupRecyclerView(view);

        return view;
    }

    private void setupRecyclerView(View view) {
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recList);
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // relayout on item updates.
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        rv.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.VERTICAL, R.drawable.dialoglib_line_gray, false));
        rv.setAdapter(getAdapter());
    }

    /**
     * Lazily creates the adapter so the same instance survives createContentView being called
     * again.
     */
    private ListRecAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ListRecAdapter();
        }
        return adapter;
    }
}
