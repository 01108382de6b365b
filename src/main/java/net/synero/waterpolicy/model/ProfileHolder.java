/*
 * Tree-node view holder that draws an IconTreeItem as a row with an icon and text. It uses its own
 * profile layout and gives its container the custom tree style. Views are looked up on each
 * inflate and not kept, and expanding or collapsing changes nothing.
 */
package net.synero.waterpolicy.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

import net.synero.waterpolicy.R;

public class ProfileHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    public ProfileHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItemHolder.IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.ins_layout_profile_node, null, false);

        TextView nodeValueView = (TextView) view.findViewById(R.id.node_value);
        nodeValueView.setText(value.text);

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setImageResource(value.iconRes);

        return view;
    }

    @Override
    public void toggle(boolean expand) {
    }

    /**
     * Style resource that the tree view applies to this node's container. It is the same custom
     * style used by the selectable holders.
     */
    @Override
    public int getContainerStyle() {
        return R.style.TreeNodeStyleCustom;
    }
}
