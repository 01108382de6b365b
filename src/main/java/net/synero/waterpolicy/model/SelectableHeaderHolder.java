/*
 * Tree-node view holder that draws an icon and title row and can offer a radio button for picking
 * the node. The raw item passed to the constructor decides the behaviour: only when its isperson
 * flag is true is the radio shown and wired up. For those rows, a tap anywhere on the row flips
 * the radio. A change to checked calls the registered OnSelectNodeListener with the node. Rows for
 * other items display only.
 */
package net.synero.waterpolicy.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

import net.synero.waterpolicy.R;

import org.json.JSONObject;

public class SelectableHeaderHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    private TextView titleView;
    private RadioButton selector;
    private OnSelectNodeListener selectListener;
    /**
     * Raw item for this node; createNodeView casts it to JSONObject, so anything else fails there.
     */
    private Object data;

    /**
     * Must be set before the user checks a radio; while it is null, selections are ignored.
     */
    public void setSelectListener(OnSelectNodeListener selectListener) {
        this.selectListener = selectListener;
    }

    public SelectableHeaderHolder(Context context, Object data) {
        super(context);
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public View createNodeView(final TreeNode node, IconTreeItemHolder.IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.ins_layout_selectable_header, null, false);

        titleView = (TextView) view.findViewById(R.id.node_value);
        titleView.setText(value.text);

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setImageResource(value.iconRes);

        selector = (RadioButton) view.findViewById(R.id.node_selector);

        // 人员才需要选择
        if (((JSONObject) data).optBoolean("isperson")) {
            // Shown only for person items; other rows keep the radio as the layout leaves it.
            selector.setVisibility(View.VISIBLE);
            // Makes the whole row a tap target that flips the radio's state.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selector.setChecked(!selector.isChecked());
                }
            });

            selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked notifies the listener; unchecking is silent.
                if (isChecked) {
                    if (SelectableHeaderHolder.this.selectListener != null) selectListener.onNodeSelected(node);
                }
                }
            });
        }

        return view;
    }

    @Override
    public void toggle(boolean expand) {
    }

    /**
     * Syncs the radio with the selected flag of the node held by the base class; it assumes
     * createNodeView has already run, so selector exists.
     */
    @Override
    public void toggleSelectionMode(boolean selected) {
        selector.setChecked(mNode.isSelected());
    }

    @Override
    public int getContainerStyle() {
        return R.style.TreeNodeStyleCustom;
    }

    /**
     * Receives the tree node whose radio was checked; its view holder is this class.
     */
    public interface OnSelectNodeListener {
        void onNodeSelected(TreeNode selectedNode);
    }
}
