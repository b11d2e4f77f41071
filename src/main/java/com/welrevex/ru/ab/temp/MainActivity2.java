/*
 * Opens the SQLite helper and runs one query through it. It then shows the same sample tree as
 * CommentActivity and starts a DownloadDataTask. The tree's click listener selects a node and
 * clears its siblings. The view onClick handler then reads the Group of the last selected node and
 * opens CommentActivity with that group's id as "comm_id". Back finishes every activity of this
 * task affinity.
 */
package com.welrevex.ru.ab.temp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.welrevex.ru.ab.Elem.Group;
import com.welrevex.ru.ab.Network.DownloadDataTask;
import com.welrevex.ru.ab.R;
import com.welrevex.ru.ab.Tree.IconTreeItemHolder;
import com.welrevex.ru.ab.Utils.SqlLiteDbHelper;
import com.google.common.collect.Iterables;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

public class MainActivity2 extends AppCompatActivity {

    /**
     * The tag for all log lines here; it is also handed to DownloadDataTask.
     */
    static String TAG1 = "com.example.ddt";
    static String TAG2 = "com.example.ddt2";
    AndroidTreeView tView; //инициализация деревьев
    SqlLiteDbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logged before super.onCreate, so it appears even if setup later fails.
        Log.d(TAG1, "onCreate MainActivity " + getClass());
        super.onCreate(savedInstanceState);  //при старте (и рестарте)
        setContentView(R.layout.activity_main);

        // The database is opened before the query call that follows; the query's return value is
        // discarded.
        dbHelper = new SqlLiteDbHelper(this);
        dbHelper.openDataBase();
        dbHelper.Get_Bible(1, 1, 1, 5);

        Group gr = new Group(5, "5_5", 50);

        TreeNode root = TreeNode.root(); //определение дерева
        TreeNode computerRoot = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_laptop, "My Computer", gr));

        TreeNode myDocuments = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, "My Documents", gr));
        TreeNode downloads = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, "Downloads по русски", gr));

        TreeNode file1 = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_drive_file, "Folder 1", gr));
        TreeNode file2 = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_drive_file, "Folder 2", gr));
        TreeNode file3 = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_drive_file, "Folder 3", gr));
        TreeNode file4 = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_drive_file, "Folder 4", gr));

        downloads.addChildren(file1, file2, file3, file4);
        myDocuments.addChild(downloads);
        computerRoot.addChildren( myDocuments);
        root.addChildren(computerRoot);

        // Built from the same five-level tree and shared Group as CommentActivity.treeBuild.
        tView = new AndroidTreeView(this, root);

        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultNodeClickListener(nodeClickListener);
        tView.setDefaultViewHolder(IconTreeItemHolder.class);
        // Without selection mode, getSelected in onClick would not report the nodes chosen by the
        // listener.
        tView.setSelectionModeEnabled(true);
        ((ScrollView) findViewById(R.id.main_scroll)).addView(tView.getView());

        // Started only after the tree is on screen, as the last step of onCreate.
        DownloadDataTask ddt = new DownloadDataTask(TAG1);
        ddt.startOne("http://scripture.example/api/versus");
    }

    /**
     * Does nothing until a node is selected.
     */
    public void onClick(View v) {    //для активити
        Log.d(TAG1, "Click MainActivity");

        // Falls back to null when nothing is selected. Because the listener clears only siblings,
        // several nodes can be selected at once, and then the last one in getSelected's order is
        // used.
        TreeNode element = Iterables.getLast(tView.getSelected(), null);
        if (element == null) return;
        // Both casts rely on every node holding an IconTreeItem whose value is a Group, which
        // holds for the tree built in onCreate.
        IconTreeItemHolder.IconTreeItem treeitem = (IconTreeItemHolder.IconTreeItem) element.getValue();
        Group group = (Group) treeitem.value;

        Intent nextScreen = new Intent(getApplicationContext(), CommentActivity.class);
        // With REORDER_TO_FRONT, an existing CommentActivity is brought forward. That class reads
        // comm_id only in onCreate, so the new id is not read then.
        nextScreen.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        nextScreen.putExtra("comm_id",group.get_id());

        startActivity(nextScreen);
    }

    /**
     * Same selection logic as in CommentActivity: the clicked node is selected, and its siblings
     * are collapsed, deselected and redrawn collapsed.
     */
    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            if (node.size() == 0) {
                node.setExpanded(false);

                node.setSelected(true);
            } else {
                node.setSelected(true);
            }
            // The parent is the tree root for top-level nodes, so this loop works at every depth.
            for (TreeNode item : node.getParent().getChildren()) {
                if (item.getId() != node.getId()) {
                    item.setExpanded(false);

                    item.setSelected(false);
                    item.getViewHolder().toggle(false);
                }

            }

            if (value instanceof IconTreeItemHolder.IconTreeItem) {
                IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
                Log.d(TAG1, "treenode onclick(group)=" + item.value.getClass() + " nodeid=" + node.getLevel() + "/" + node.getId() + "/" + node.isLeaf());
            } else {
                Log.d(TAG1, "treenode onclick=" + value.getClass() + " nodeid=" + node.getLevel() + "/" + node.getId() + "/" + node.isLeaf());
            }
        }
    };

    @Override
    protected void onStop() {
        Log.d(TAG1, "OnStop " + getClass());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG1, "OnDestroy " + getClass());
        super.onDestroy();
    }

    @Override
    protected  void onPause() {
        Log.d(TAG1, "OnPause " + getClass());
        super.onPause();
    }

    @Override
    protected  void onResume() {
        Log.d(TAG1, "OnResume " + getClass());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity. The following finish targets this activity alone.
        this.finishAffinity();
        this.finish();
    }
}
