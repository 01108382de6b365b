/*
 * Tree-node view holder for the AndroidTreeView library that draws one row from an IconTreeItem.
 * The row shows the item's icon resource and text. createNodeView inflates a fresh row each time
 * and keeps references to its text and arrow views. Expanding or collapsing the node leaves the
 * row unchanged.
 */
package net.synero.waterpolicy.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

import net.synero.waterpolicy.R;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    private TextView nodeValueView;
    private ImageView arrowIcon;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        // context is the one passed to the constructor.
        final LayoutInflater inflater = LayoutInflater.from(context);
        // With no parent given, the layout root's own layout attributes are not applied; the tree
        // view places the row itself.
        final View view = inflater.inflate(R.layout.ins_layout_icon_node, null, false);

        nodeValueView = (TextView) view.findViewById(R.id.node_value);
        nodeValueView.setText(value.text);

        final ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setImageResource(value.iconRes);

        arrowIcon = (ImageView) view.findViewById(R.id.arrow_icon);

        return view;
    }

    /**
     * Expand and collapse change nothing in this row.
     */
    @Override
    public void toggle(boolean expand) {
    }

    /**
     * Value object holding a drawable resource id and a label; the other holders in this package
     * use it as their node value too.
     */
    public static class IconTreeItem {
        public int iconRes;
        public String text;

        public IconTreeItem(int iconRes, String text) {
            this.iconRes = iconRes;
            this.text = text;
        }
    }
}
