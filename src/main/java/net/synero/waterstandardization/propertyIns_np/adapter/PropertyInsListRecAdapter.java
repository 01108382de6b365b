/*
 * Lists inspection projects from a JSONArray, showing each object's pjnm in a row and passing the
 * tapped object to a registered listener. Like the cell grid adapter, getItemCount pads the array
 * with empty objects up to a multiple of three. The padding rows therefore show an empty name, and
 * tapping one hands an empty object to the listener.
 */
package net.synero.waterstandardization.propertyIns_np.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.waterstandardization.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyInsListRecAdapter extends RecyclerView.Adapter {

    private JSONArray data;

    ////////////////////////////////////////////////////////
    //data binding
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ProjListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public PropertyInsListRecAdapter(JSONArray data) {
        this.data = data;
    }

    ////////////////////////////////////////////////////////
    //interface
    public interface OnProjItemClickListener {
        public void onProjItemClick(JSONObject projItem);
    }

    /**
     * Stays null until set, and taps are ignored while it is null.
     */
    private OnProjItemClickListener listener = null;

    public void setOnProjItemClickListener(OnProjItemClickListener listener) {
        this.listener = listener;
    }

    //定义ViewHolder内部类
    class ProjListViewHolder extends RecyclerView.ViewHolder {
        TextView nameView = null;

        //定义内部类的构造器
        public ProjListViewHolder(View view) {
            super(view);
            //获取子布局里面的各控件id
            nameView = (TextView) view.findViewById(R.id.tvProjName);
        }
    }

    public ProjListViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.propertyins_list_item, parent, false);
        return new ProjListViewHolder(view);
    }

    public void bindItem(ProjListViewHolder holder, int position) {
        // The object is captured at bind time, so the click handler reports the item from the
        // position this row was bound with.
        final JSONObject item = this.data.optJSONObject(position);
        holder.nameView.setText(item.optString("pjnm"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProjItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (this.data != null) {
            //保证gridview显示整行
            int remider = this.data.length() % 3;
            if (remider > 0) {
                for (int i = 0; i < (3 - remider); i++) {
                    this.data.put(new JSONObject());
                }
            }
            return this.data.length();
        }
        return 0;
    }

}
