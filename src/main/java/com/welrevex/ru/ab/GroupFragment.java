/*
 * Shows verse references as a two-level folder tree, group over tag, each level sorted. The
 * entries come from a JSON array cached in the private file "grouptag". getGroups decides between
 * downloading from Config.groupTagApiUrl, reading the cache, or showing a no-internet view in
 * group_scroll. buildGroup fills a group-by-tag table, and treeBuild renders it. The flow matches
 * FatherFragment except for the key order and the extra tag folder level. A non-null tView stops a
 * rebuild when the fragment's activity is created again.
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

public class GroupFragment extends Subfragment {
	public GroupFragment() {
		name = "GroupFragment";
		frame_id = R.layout.group_fragment;
	}
	private static String fileName = "grouptag";
	/**
	 * Row key is the entry's "group" value and column key its "tag" value, the reverse of the
	 * father table's order.
	 */
	private Table<Integer, Integer, ArrayList<Place>> table;
	AndroidTreeView tView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Interface.selectGroup();
		if (tView == null) getGroups();
	}
	private void getGroups (){
		// Same choice as for fathers: download when an update is due and the device is online, or
		// when no cache exists. Offline with no cache shows the no-internet view, and otherwise
		// the cache is read.
		if ((Updater.needUpdateThisGroupTag() && Interface.isInternet ()) || !Files.fileExists(fileName)) {
			if (Interface.isInternet()) {
				DownloadDataTask task = new DownloadDataTask(MainActivity.TAG1);
				DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener() {
					@Override
					public void callback(String result) {
						// The download is saved and the update mark set only after it parses. A
						// failed parse keeps the previous cache and schedule.
						if (buildGroup (result)) {
							Files.writeToFile (result, fileName);
							Updater.updateThisGroupTag ();
						}
					}
				};
				task.set_onPostExecuteCallback(callBackListener);
				task.startOne(Config.groupTagApiUrl);
			} else {
				if (Files.fileExists(fileName)) {
					buildGroup (Files.getString(fileName));
				} else {
					Interface.buildNI((ViewGroup) Interface.getCurrentActivity().findViewById(R.id.group_scroll), null);
				}
			}
		} else {
			buildGroup (Files.getString(fileName));
		}
	}
	/**
	 * Returns false on any JSONException. For example, an entry with no int "group" throws, so no
	 * tree is built and the callback skips caching.
	 */
	private boolean buildGroup (String result){
		try {
			JSONArray ja = new JSONArray (result);
			table = HashBasedTable.create();

			for (int i=0; i<ja.length();i++){
				Place place = new Place (ja.getJSONObject (i));
				// A null result for a new (group, tag) pair starts a fresh list, and putting the
				// same list back keeps repeated pairs in one cell.
				ArrayList <Place> ap = table.get( ja.getJSONObject (i).getInt("group"),ja.getJSONObject (i).getInt("tag"));
				if (ap == null ){
					ap = new ArrayList <Place>();
				}
				ap.add(place);
				table.put(ja.getJSONObject (i).getInt("group"), ja.getJSONObject (i).getInt("tag"), ap);
			}
			treeBuild();
			return true;
		} catch (JSONException e) {
			e.printStackTrace ();
		}
		return false;
	}
	private void treeBuild (){
		lastNode = new ArrayList<TreeNode>();
		TreeNode root = TreeNode.root();
		TreeNode group_child;
		TreeNode tag_child;
		// Groups and, inside each, tags are ordered by the inherited sort helpers, so the tree
		// order does not depend on hash order.
		List <Integer> sortGroup = sortGroup (table.rowKeySet());
		for (Integer group : sortGroup){
			group_child = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, Groups.get(group).getName(), new Object()));
			List <Integer> sortTag = sortTag (table.row (group).keySet());
			for (Integer tag : sortTag) {
				tag_child= new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, Tags.get(tag).getName(), new Object()));
				for (Place pl : table.get (group,tag)) {
					// The group and tag are written onto each Place from the table keys, and bible
					// is zeroed before the Place becomes the leaf value.
					pl.setGroup (group).setTag (tag).setBible (0);
					TreeNode verse = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_drive_file, Books.get (pl.getB1()).getBook()+" "+pl.makeVersion(), pl));
					// lastNode collects every leaf across all groups, in display order.
					lastNode.add (verse);
					tag_child.addChild (verse);
				}
				// Each tag folder sits under its group folder, and the group folder is attached to
				// the root once all its tags are added.
				group_child.addChildren (tag_child);
			}
			root.addChildren (group_child);
		}
		tView = new AndroidTreeView(Interface.getCurrentActivity (), root);
		tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		tView.setDefaultNodeClickListener(nodeClickListener);
		tView.setDefaultViewHolder(IconTreeItemHolder.class);
		tView.setSelectionModeEnabled(true);
		tView.setUseAutoToggle (false);
		final ViewGroup sw = (ViewGroup) Interface.getCurrentActivity().findViewById(R.id.group_scroll);
		// Clears whatever the container held, such as the no-internet view, so only the new tree
		// is shown.
		sw.removeAllViews();
		sw.addView(tView.getView());
	}
}
