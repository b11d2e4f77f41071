/*
 * Shows verse references as a tree of folders, one per father, sorted within each "tag" row. The
 * entries come from a JSON array that is cached in the private file "fathersversus". getFathers
 * chooses whether to download it from Config.fatherVerseApiUrl, read the cache, or show a
 * no-internet view. buildFather groups the entries into a tag-by-father table, and treeBuild turns
 * that table into an AndroidTreeView inside father_scroll. A non-null tView means the tree was
 * already built, so returning to this fragment does not load it again.
 */
package com.welrevex.ru.ab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrevex.ru.ab.Elem.Books;
import com.welrevex.ru.ab.Elem.Fathers;
import com.welrevex.ru.ab.Elem.Place;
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

public class FatherFragment extends Subfragment {
	public FatherFragment() {
		name = "FatherFragment";
		frame_id = R.layout.father_fragment;
	}
	private static String fileName = "fathersversus";
	/**
	 * Row key is the entry's "tag" value, column key its "group" value (used as the father id),
	 * and each cell holds the Places sharing both.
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
		Interface.selectFather();
		if (tView == null) getFathers();
	}
	private void getFathers (){
		// Downloads when an update is due and the device is online, or when there is no cache.
		// Offline with no cache shows the no-internet view. Example: the cache exists and no
		// update is due, so the last branch reads the cache.
		if ((Updater.needUpdateThisFatherVerse() && Interface.isInternet ())|| !Files.fileExists (fileName)) {
			if (Interface.isInternet ()) {
				DownloadDataTask task = new DownloadDataTask (MainActivity.TAG1);
				DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener() {
					@Override
					public void callback(String result) {

						// The download is cached and the update mark set only if it parses, so a
						// bad response leaves the old cache and mark untouched.
						if (buildFather (result)) {
							Files.writeToFile (result, fileName);
							Updater.updateThisFatherVerse ();
						}
					}
				};
				task.set_onPostExecuteCallback(callBackListener);
				task.startOne (Config.fatherVerseApiUrl);
			} else {
				if (Files.fileExists(fileName)) {
					buildFather (Files.getString(fileName));
				} else {
					Interface.buildNI((ViewGroup) Interface.getCurrentActivity().findViewById(R.id.father_scroll), null);
				}
			}
		} else {
			buildFather (Files.getString(fileName));
		}
	}
	/**
	 * Returns false on any JSONException, such as text that is not an array or an entry missing an
	 * int "tag" or "group". A failure inside the loop leaves a partly filled table and no tree.
	 */
	private boolean buildFather (String result){
		try {
			JSONArray ja = new JSONArray (result);
			table = HashBasedTable.create();

			for (int i=0; i<ja.length();i++){
				Place place = new Place (ja.getJSONObject (i));
				// Table.get gives null for an unseen (tag, group) pair, so the first entry for a
				// pair starts a new list, and later entries append to the same list.
				ArrayList <Place> ap = table.get(ja.getJSONObject (i).getInt("tag"),ja.getJSONObject (i).getInt("group"));
				if (ap == null ){
					ap = new ArrayList <Place>();
				}
				ap.add(place);
				table.put(ja.getJSONObject (i).getInt("tag"), ja.getJSONObject (i).getInt("group"), ap);
			}
			treeBuild ();
			return true;
		} catch (JSONException e) {
			e.printStackTrace ();
		}
		return false;
	}
	private void treeBuild (){
		lastNode = new ArrayList<TreeNode>();
		TreeNode root = TreeNode.root();
		TreeNode father_child;
		// Row keys come straight from the hash table unsorted, and only the fathers within each
		// row go through sortFather.
		for (Integer tag : table.rowKeySet()){
			List <Integer> sortFather = sortFather (table.row (tag).keySet());
			for (Integer father : sortFather) {
				// Each father folder gets a fresh Object as its value, unlike leaves, which carry
				// their Place.
				father_child = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, Fathers.get(father).getName(), new Object()));
				for (Place pl : table.get (tag,father)) {
					// Before a Place is stored as a node's value, its group, tag and bible fields
					// are zeroed and the father id is recorded.
					pl.setGroup (0).setTag (0).setBible (0).setFather(father);
					TreeNode verse = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_drive_file, Books.get (pl.getB1()).getBook()+" "+pl.makeVersion(), pl));
					// lastNode ends up holding every leaf in the order it was added to the tree.
					lastNode.add (verse);
					father_child.addChild (verse);
				}
				// Folders go straight under the root, so a father id that appears under two tags
				// produces two separate folders.
				root.addChildren (father_child);
			}
		}
		tView = new AndroidTreeView(Interface.getCurrentActivity (), root);
		tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		tView.setDefaultNodeClickListener(nodeClickListener);
		tView.setDefaultViewHolder(IconTreeItemHolder.class);
		tView.setSelectionModeEnabled(true);
		tView.setUseAutoToggle (false);
		final ViewGroup sw = (ViewGroup) Interface.getCurrentActivity().findViewById(R.id.father_scroll);
		// Clears the no-internet view or any earlier tree before the new tree view is added.
		sw.removeAllViews();
		sw.addView(tView.getView());
	}
}
