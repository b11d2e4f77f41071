/*
 * Base fragment for screens that show a tree. Subclasses set name for logging and frame_id for the
 * layout before onCreateView inflates it. The sort helpers order sets of group, tag or father ids
 * by their display names. The shared nodeClickListener opens a clicked Place through the
 * activity's showComment and expands or collapses tree nodes. getNodePathState builds the
 * ";"-joined path from the root to a node, restores that state on the tree and returns the same
 * string.
 */
package com.welrevex.ru.ab;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.welrevex.ru.ab.Elem.Fathers;
import com.welrevex.ru.ab.Elem.Groups;
import com.welrevex.ru.ab.Elem.Place;
import com.welrevex.ru.ab.Elem.Tags;
import com.welrevex.ru.ab.Tree.IconTreeItemHolder;
import com.welrevex.ru.ab.Utils.Utils;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class Subfragment extends Fragment {

    private View mLayout;
    protected String name = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // name labels the log lines of each subclass.
        Log.d(MainActivity.TAG1, name+" onCreateView"+savedInstanceState);
        try {
            listener = (onPlaceEventListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement onPlaceEventListener");
        }
        if (mLayout == null) {
            // frame_id must hold a layout id before the first onCreateView.
            mLayout = inflater.inflate(frame_id, container, false);
        } else {
            ViewParent parent = mLayout.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(mLayout);
        }
        return mLayout;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    onPlaceEventListener listener;
    int frame_id;
    protected ArrayList<TreeNode> lastNode;

    /**
     * Returns a new list of the ids in ascending, case-insensitive order of their Groups names,
     * leaving the set unchanged. Example: names "beta" and "Alpha" come out with Alpha first.
     * Every id must resolve through Groups.get.
     */
    protected List<Integer> sortGroup(Set<Integer> unSortGroup) {
        List<Integer> sortGroup = new ArrayList<>(unSortGroup);
        Collections.sort(sortGroup,new Comparator<Integer>() {
            @Override
            public int compare(Integer integer, Integer t1) {
                return Groups.get(integer).getName().compareToIgnoreCase((Groups.get(t1).getName()));
            }
        });
        return sortGroup;
    }

    /**
     * Same ordering as sortGroup, keyed by Tags names.
     */
    protected List<Integer> sortTag(Set<Integer> unSortTag) {
        List<Integer> sortTag = new ArrayList<>(unSortTag);
        Collections.sort(sortTag,new Comparator<Integer>() {
            @Override
            public int compare(Integer integer, Integer t1) {
                return Tags.get(integer).getName().compareToIgnoreCase((Tags.get(t1).getName()));
            }
        });
        return sortTag;
    }

    /**
     * Same ordering as sortGroup, keyed by Fathers names.
     */
    protected List<Integer> sortFather(Set<Integer> unSortFather) {
        List<Integer> sortFather = new ArrayList<>(unSortFather);
        Collections.sort(sortFather,new Comparator<Integer>() {
            @Override
            public int compare(Integer integer, Integer t1) {
                return Fathers.get(integer).getName().compareToIgnoreCase((Fathers.get(t1).getName()));
            }
        });
        return sortFather;
    }

    protected TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            // Only nodes with children are marked selected. This makes the collapse branch below
            // possible only for them.
            if (node.size() != 0) {
                node.setSelected(true);
            }
            if (value instanceof IconTreeItemHolder.IconTreeItem) {
                IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem)value;
                // Only tree items whose value is a Place open a comment. Other items just expand
                // or collapse.
                if (item.value instanceof Place) {
                    Log.d(MainActivity.TAG1, name+" treenode onclick nodeid=" + node.getLevel() + "/" + node.getId() + "/"+node.isLeaf()+" " + item.value + " == " + Utils.db.getVerComment((Place) item.value));
                    listener.showComment((Place) item.value);
                }
            }

            // A selected node that is already expanded is collapsed. Any other node is opened by
            // restoring the state along its path from the root.
            if (node.isSelected() && node.isExpanded()) {
                node.getViewHolder().getTreeView().collapseNode(node);
            }
            else
                node.getViewHolder().getTreeView().restoreState(getNodePathState(node));
        }
    };

    // Builds the ";"-joined path state from the root down to the given node
    protected String getNodePathState(TreeNode childTreeNode) {
        List<String> s = new ArrayList<>();
        TreeNode parent = childTreeNode;
        // The loop stops at the root, whose own path is left out. Each path is inserted at index
        // 0, so for a node two levels down the string is the child-of-root path, then ";", then
        // the node's path.
        while (parent.getParent() != null) {
            s.add(0, parent.getPath());
            parent = parent.getParent();
        }
        // The root's view holder is used to reach the tree view, and the same joined string is
        // returned.
        parent.getViewHolder().getTreeView().restoreState(TextUtils.join(";", s));
        return TextUtils.join(";", s);
    }


}
