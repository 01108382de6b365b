/*
 * Tree-node view holder for a plain string node that shows the text with a checkbox. The checkbox
 * and the node's selected flag stay in step both ways. Ticking the box writes to the node, and
 * toggleSelectionMode copies the node's flag back to the box while showing or hiding it. The last
 * child in a group hides its bottom separator line.
 */
package net.synero.waterpolicy.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

import net.synero.waterpolicy.R;

public class SelectableItemHolder extends TreeNode.BaseNodeViewHolder<String> {

    private TextView nodeValueView;
    private CheckBox checkBox;

    public SelectableItemHolder(Context context) {
        super(context);

    }

    @Override
    public View createNodeView(final TreeNode node, String value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.ins_layout_selectable_item, null, false);

        nodeValueView = (TextView) view.findViewById(R.id.node_value);
        nodeValueView.setText(value);

        checkBox = (CheckBox) view.findViewById(R.id.node_selector);
        // The listener is attached before the initial setChecked. If that call changes the box,
        // the node receives the value it already holds, so the flag does not drift.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                node.setSelected(isChecked);
            }
        });
        checkBox.setChecked(node.isSelected());

        // Hides the bottom separator on the last child.
        if (node.isLastChild()) {
            // INVISIBLE hides the line but keeps its space, so the row height matches its
            // siblings.
            view.findViewById(R.id.bot_line).setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * GONE removes the checkbox from layout outside selection mode. Re-reading the node's flag
     * keeps the box correct after selection changes made elsewhere.
     */
    @Override
    public void toggleSelectionMode(boolean selected) {
        checkBox.setVisibility(selected ? View.VISIBLE : View.GONE);
        checkBox.setChecked(mNode.isSelected());
    }

    @Override
    public int getContainerStyle() {
        return R.style.TreeNodeStyleCustom;
    }
}
