/*
 * Outer RecyclerView adapter with one row per license group, where each row holds its own nested
 * RecyclerView of that group's records. bindGroup gives the nested list a layout manager, a
 * divider added once, and a fresh LicInfoListAdapter over the group's JSONArray, with this adapter
 * as the click listener. This adapter then forwards each record click to its own listener, the
 * activity.
 */
package net.synero.filesquery.licinfo;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.synero.baselibrary.widget.divider.DividerItemDecoration;
import net.synero.filesquery.R;
import net.synero.filesquery.licinfo.entity.LicListEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 许可信息分组模块适配器
 */
public class LicInfoModuleAdapter extends RecyclerView.Adapter implements LicInfoListAdapter.OnLicInfoItemClickListener {

    /**
     * Set by setGroups before the list is attached; getItemCount reads its size directly.
     */
    private List<LicListEntity> licenseGroups;
    private OnLicInfoItemClickListener itemClickListener;
    private Context context;
    /**
     * Holds only the adapter from the most recent bindGroup call, since each bind replaces it.
     */
    LicInfoListAdapter listAdapter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((LicInfoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    public LicInfoModuleAdapter(Context context) {
        this.context = context;
    }


    public void setGroups(List<LicListEntity> groups) {
        this.licenseGroups = groups;
    }

    public void setOnItemClickListener(OnLicInfoItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public LicInfoViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {

        return new LicInfoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fq_licmodule_item, parent, false));
    }

    public void bindGroup(LicInfoViewHolder holder, int position) {
        // Groups are looked up by adapter position, matching the section titles drawn for the same
        // position.
        final JSONArray items = licenseGroups.get(position).getItems();
        RecyclerView licInfoList = holder.moduleList;
        LinearLayoutManager layoutManager;

        licInfoList.setHasFixedSize(true);
        licInfoList.setItemAnimator(new DefaultItemAnimator());
        // Each bind replaces the nested list's layout manager and item animator with new ones.
        layoutManager = new LinearLayoutManager(context);
        licInfoList.setLayoutManager(layoutManager);
        // A row bound again already has its divider.
        if (licInfoList.getItemDecorationCount() == 0) {
            licInfoList.addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.fq_recycleview_divider));
        }
        //对所有事件传递
        listAdapter = new LicInfoListAdapter();
        // The nested adapter keeps a reference to the group's own array rather than a copy.
        listAdapter.setItems(items);
        listAdapter.setOnItemClickListener(this);
        //给recycle列表设置适配器
        licInfoList.setAdapter(listAdapter);
    }

    @Override
    public int getItemCount() {
        // Assumes setGroups was called first.
        return licenseGroups.size();
    }

    /**
     * Forwards without a null check, so a listener must be set before any record is clicked.
     */
    @Override
    public void onLicInfoItemClick(JSONObject licInfo) {
        //给上一级点击事件继续传递
        itemClickListener.onLicInfoItemClick(licInfo);
    }

    public interface OnLicInfoItemClickListener {
        void onLicInfoItemClick(JSONObject licInfo);
    }

    /**
     * Holds the nested RecyclerView found in each group row layout.
     */
    public class LicInfoViewHolder extends RecyclerView.ViewHolder {
        RecyclerView moduleList;

        public LicInfoViewHolder(View view) {
            super(view);
            moduleList = (RecyclerView) view.findViewById(R.id.recLicInfomodule);
        }
    }

}
