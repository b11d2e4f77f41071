/*
 * Shows a fixed sample tree in a scroll view and logs the integer "comm_id" extra it was started
 * with. The tree is built in onCreate, before the extra is read. Clicks go through
 * nodeClickListener, which selects the clicked node and collapses and deselects its siblings. The
 * lifecycle overrides only log and then delegate. Back brings MainActivity to the front instead of
 * finishing this screen.
 */
package com.welrevex.ru.ab.temp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ScrollView;

import com.welrevex.ru.ab.Elem.Group;
import com.welrevex.ru.ab.MainActivity;
import com.welrevex.ru.ab.R;
import com.welrevex.ru.ab.Tree.IconTreeItemHolder;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

public class CommentActivity extends AppCompatActivity {
    AndroidTreeView tView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Must follow setContentView, because treeBuild looks up R.id.comment_scroll in the
        // inflated layout.
        treeBuild();
        Intent intent =  getIntent();
        // Yields 0 when the extra is absent, so a missing id cannot be told apart from an explicit
        // id of 0.
        int commId = intent.getIntExtra("comm_id",0);
        Log.d(MainActivity.TAG1,"onCreate CommentActivity comm_id=" + commId);
    }

    /**
     * Only the clicked node's siblings are cleared, so a node selected earlier in another branch
     * stays selected.
     */
    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            // Both branches select the node; a node with no children is also forced to stay
            // collapsed.
            if (node.size() == 0) {
                node.setExpanded(false);
                node.setSelected(true);
            }
            else {
                node.setSelected(true);
            }
            // Nodes are compared by id so that the clicked node itself keeps its new state.
            for (TreeNode item : node.getParent().getChildren()) {
                if (item.getId() != node.getId()) {
                    item.setExpanded(false);
                    item.setSelected(false);
                    // Also sets each sibling's view holder to the collapsed state, so the view
                    // stays in step with the flags just changed.
                    item.getViewHolder().toggle(false);
                }
            }
            // Every node built in treeBuild carries an IconTreeItem, so the else branch only logs
            // values of any other type.
            if (value instanceof IconTreeItemHolder.IconTreeItem) {
                IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
                Log.d(MainActivity.TAG1, "treenode onclick(group)=" + item.value.getClass() + " nodeid=" + node.getLevel() + "/" + node.getId() + "/" + node.isLeaf());
            } else {
                Log.d(MainActivity.TAG1, "treenode onclick=" + value.getClass() + " nodeid=" + node.getLevel() + "/" + node.getId() + "/" + node.isLeaf());
            }
        }
    };

    private void treeBuild() {
        // All nodes share this one Group instance, so every node carries the same group data.
        Group gr = new Group(5, "5_5", 50);

        TreeNode root, computerRoot, myDocuments, downloads, file1, file2, file3, file4;
        root = TreeNode.root();

        computerRoot = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_laptop, "My Computer", gr));
        myDocuments = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, "My Documents", gr));
        downloads = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, "Downloads по русски", gr));
        file1 = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_drive_file, "Folder 1", gr));
        file2 = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_drive_file, "Folder 2", gr));
        file3 = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_drive_file, "Folder 3", gr));
        file4 = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_drive_file, "Folder 4", gr));

        // The resulting chain is root, My Computer, My Documents, Downloads, and then the four
        // Folder leaves.
        downloads.addChildren(file1, file2, file3, file4);
        myDocuments.addChild(downloads);
        computerRoot.addChildren(myDocuments);
        root.addChildren(computerRoot);

        tView = new AndroidTreeView(this, root);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultNodeClickListener(nodeClickListener);
        tView.setDefaultViewHolder(IconTreeItemHolder.class);
        // Needed for the setSelected calls in the click listener to count as selection in the tree
        // view.
        tView.setSelectionModeEnabled(true);
        ScrollView sw = (ScrollView) findViewById(R.id.comment_scroll);
        // A ScrollView holds a single direct child, so any existing content is removed before the
        // tree view is added.
        sw.removeAllViews();
        sw.addView(tView.getView());
    }

    @Override
    protected void onStop() {
        Log.d(MainActivity.TAG1, "OnStop " + getClass());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(MainActivity.TAG1, "OnDestroy " + getClass());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(MainActivity.TAG1, "OnPause " + getClass());
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(MainActivity.TAG1, "OnResume " + getClass());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        Log.d(MainActivity.TAG1, "OnBackPressed " + getClass());

        // REORDER_TO_FRONT raises an existing MainActivity instead of creating a new one.
        // super.onBackPressed is not called, so this activity is not finished and stays in the
        // task behind it.
        Intent go = new Intent(this, MainActivity.class);
        go.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(go);
    }
}
