/*
 * Shows Places in tag_scroll as a tree grouped by tag, then by group. getTags downloads from
 * Config.tagGroupApiUrl when Updater.needUpdateThisTagGroup() is true while online, or when no
 * cached "taggroup" file exists; otherwise it reads the cache. buildTag parses the JSON array into
 * the table field, and treeBuild turns that table into an AndroidTreeView. Node names come from
 * Tags, Groups and Books, so those maps must already be loaded.
 */
package com.welrevex.ru.ab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrevex.ru.ab.Elem.Books;
import com.welrevex.ru.ab.Elem.Groups;
import com.welrevex.ru.ab.Elem.Place;
import com.welrevex.ru.ab.Elem.Tags;
import com.welrevex.ru.ab.Elem.Updater;
import com.welrevex.ru.ab.Network.DownloadDataTask;
import com.welrevex.ru.ab.Tree.IconTreeItemHolder;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TagFragment
        extends Subfragment

{
    private static String fileName="taggroup";
    AndroidTreeView tView;

    public TagFragment()
    {
        name="TagFragment";
        frame_id=R.layout.tag_fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Interface.selectTag();

        // tView is set only by treeBuild, so a failed or still pending load is retried on the next
        // call, while a built tree is kept.
        if(tView==null)getTags();

    }

    private void getTags()
    {
        if(( Updater.needUpdateThisTagGroup() && Interface.isInternet() )
                || !Files.fileExists(fileName))

        {
            // Offline, this branch is reached only because the cache file is missing, so
            // tag_scroll is handed to Interface.buildNI in place of a tree.
            if(Interface.isInternet())
            {
                DownloadDataTask task=new DownloadDataTask(MainActivity.TAG1);
                DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener(){
                    @Override public void callback(String result)
                    {
                        // A response that built the tree is cached unchanged, so a later offline
                        // start parses exactly the same text; a failed one is fetched again.
                        if(buildTag(result))
                        {
                            Files.writeToFile(result,fileName);
                            Updater.updateThisTagGroup();
                        }
                    }
                };

                task.set_onPostExecuteCallback(callBackListener);
                task.startOne(Config.tagGroupApiUrl);
            }
            else
            {
                if(Files.fileExists(fileName)) buildTag(Files.getString(fileName));
                else
                {
                    Interface.buildNI((ViewGroup)Interface.getCurrentActivity().findViewById(R.id.tag_scroll),null);
                }
            }
        } else
        {
            buildTag(Files.getString(fileName));
        }

    }
    /**
     * Rows are tag ids and columns are group ids; each cell lists the Places sharing that pair in
     * array order. buildTag replaces the table on every parse.
     */
    private  Table<Integer,Integer,ArrayList<Place>> table;

    private boolean buildTag(String result)
    {
        // On a JSON error the loop stops and treeBuild is skipped, so tag_scroll keeps whatever it
        // showed before, and false is returned.
        try
        {
            JSONArray ja = new JSONArray(result);
            table = HashBasedTable.create(); // Empty
            for(int i=0;i<ja.length();i++)
            {
                Place place=new Place(ja.getJSONObject(i));
                // Entries with tag/group 2/5, 2/5 and 2/7 give row 2 with cell 5 holding two
                // Places and cell 7 holding one. A missing "tag" or "group" key throws and fails
                // the whole build. A bad b1 to v2 value only zeroes that Place's fields, because
                // Place catches its own error.
                ArrayList<Place> ap=table.get(ja.getJSONObject(i).getInt("tag"),ja.getJSONObject(i).getInt("group"));
                if(ap==null)ap=new ArrayList<Place>();
                ap.add(place);
                table.put(ja.getJSONObject(i).getInt("tag"),ja.getJSONObject(i).getInt("group"),ap);

            }
            treeBuild();
            return true;

        } catch (JSONException e) {  e.printStackTrace(); }
        return false;

    }
    private void treeBuild()
    {
        // Refilled with every verse node, in build order.
        lastNode=new ArrayList<TreeNode>();
        TreeNode root = TreeNode.root();
        List<Integer> sortTag=sortTag(table.rowKeySet());
        for(Integer tag:sortTag)
        {
            TreeNode tag_child=new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder,
                    Tags.get(tag.intValue()).getName(),new Object()));
            List<Integer> sortGroup=sortGroup(table.row(tag).keySet());

            for(Integer group:sortGroup)
            {
                TreeNode group_child=new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder,
                        Groups.get(group.intValue()).getName(),new Object()));

                for(Place pl:table.get(tag,group))
                {
                    // Stamps the Place with the tag and group it is listed under, and bible 0,
                    // before it becomes the verse node's value.
                    pl.setGroup(group).setTag(tag).setBible(0);
                    // The label is the Books entry for b1 plus makeVersion(). For example, a book
                    // "John" with 3:16-18 shows "John 3:16-18".
                    TreeNode verse=new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_drive_file
                            , Books.get(pl.getB1()).getBook()+" "+pl.makeVersion(),pl));
                    lastNode.add(verse);
                    group_child.addChild(verse);
                }
                tag_child.addChildren(group_child);
            }
            root.addChildren(tag_child);
        }

        tView = new AndroidTreeView(Interface.getCurrentActivity(), root);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultNodeClickListener(nodeClickListener);
        tView.setDefaultViewHolder(IconTreeItemHolder.class);
        tView.setSelectionModeEnabled(true);
        tView.setUseAutoToggle(false);
        ViewGroup sw = (ViewGroup) Interface.getCurrentActivity().findViewById(R.id.tag_scroll);
        // Clearing first replaces any earlier tree or buildNI content with this one tree view.
        sw.removeAllViews();
        sw.addView(tView.getView());
    }
}
