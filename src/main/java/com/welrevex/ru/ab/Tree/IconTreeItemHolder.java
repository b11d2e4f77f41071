/*
 * Builds the row view for each tree node. createNodeView lays out a horizontal LinearLayout with
 * the item's icon, shown as text, followed by its label. The IconTreeItem attached to the node
 * supplies the icon, the label and a value that the holder never reads; callers get the value back
 * through the node.
 */
package com.welrevex.ru.ab.Tree;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

/**
 * One tree row: the item's icon text, then its text. AndroidTreeView creates it by reflection.
 */
public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        LinearLayout row = new LinearLayout(context);
        TextView icon = new TextView(context);
        // icon is an int, so this call resolves to setText(int resid), which looks the number up
        // as a string resource; a number that names no string resource throws
        // Resources.NotFoundException.
        icon.setText(value.icon);
        // The 16 px right padding keeps the label off the icon; both views use 8 px top and bottom
        // so the two texts line up.
        icon.setPadding(0, 8, 16, 8);
        TextView text = new TextView(context);
        text.setText(value.text);
        text.setPadding(0, 8, 0, 8);
        row.addView(icon);
        row.addView(text);
        return row;
    }

    /**
     * Node payload: text is what the row shows and what tests match when they tap or read selected
     * nodes.
     */
    public static class IconTreeItem {
        public int icon;
        public String text;
        public Object value;

        public IconTreeItem(int icon, String text, Object value) {
            this.icon = icon;
            this.text = text;
            this.value = value;
        }
    }
}
