/*
 * Loads a list of Bible places as a JSON array and shows it as a tree of testament, book, chapter
 * and place. getBible picks the source: a fresh download when an update is due and the device is
 * online, or when no cached file exists; otherwise the cached file under fileName. buildBible
 * groups the parsed places into table by book and chapter, then treeBuild turns table into tree
 * nodes and puts the tree view into the bible_scroll container. A downloaded result is cached only
 * if it parsed, so a bad response never replaces the stored file.
 */
package com.welrevex.ru.ab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrevex.ru.ab.Elem.Books;
import com.welrevex.ru.ab.Elem.Place;
import com.welrevex.ru.ab.Elem.Updater;
import com.welrevex.ru.ab.Network.DownloadDataTask;
import com.welrevex.ru.ab.Tree.IconTreeItemHolder;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BibleFragment extends Subfragment {

    /**
     * Name of the cached copy of the downloaded JSON, used both for reading and for writing.
     */
    private static String fileName = "bible";

    /**
     * Places keyed by book number (row) and chapter number (column); it is rebuilt from scratch on
     * every successful parse.
     */
    private Table<Integer, Integer, ArrayList<Place>> table;

    /**
     * Stays null until treeBuild has run once, which onActivityCreated uses to skip a second load.
     */
    AndroidTreeView tView;

    public BibleFragment() {
        name = "BibleFragment";
        frame_id = R.layout.bible_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Interface.selectBible();
        // Loading runs only while this instance has not yet built a tree.
        if (tView == null) {
            getBible();
        }
    }


    /* Заполнение дерева (TreeView): завет -> книга -> глава -> место */
    private void treeBuild() {
        // Collects every leaf node for each place, in the order they are added.
        lastNode = new ArrayList<>();
        TreeNode root = TreeNode.root();

        TreeNode old = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder,
                "Ветхий завет", new Object()));
        TreeNode nov = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder,
                "Новый завет", new Object()));

        // Each book becomes a node whose label comes from Books by book number, with one child per
        // chapter.
        for (Integer book : table.rowKeySet()) {
            TreeNode book_child = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder,
                    Books.get(book).getBook(), new Object()));
            for (Integer chapter : table.row(book).keySet()) {
                TreeNode chapter_child = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder,
                        chapter + " глава", new Object()));
                for (Place place : table.get(book, chapter)) {
                    // Every place is reset to bible 1, group 0 and tag 0 before it becomes a leaf;
                    // makeVersion then supplies the leaf label.
                    place.setBible(1).setGroup(0).setTag(0);
                    TreeNode places = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_drive_file,
                            place.makeVersion(), place));
                    lastNode.add(places);
                    chapter_child.addChild(places);
                }
                book_child.addChildren(chapter_child);
            }
            // Книги с номером до 39 включительно относятся к Ветхому завету
            if (book <= 39) old.addChildren(book_child);
            else nov.addChildren(book_child);
        }

        root.addChildren(old, nov);

        // The New Testament node starts selected and expanded, and the Old Testament node stays
        // collapsed.
        nov.setSelected(true);
        nov.setExpanded(true);

        tView = new AndroidTreeView(Interface.getCurrentActivity(), root);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultNodeClickListener(nodeClickListener);
        tView.setDefaultViewHolder(IconTreeItemHolder.class);
        tView.setSelectionModeEnabled(true);
        tView.setUseAutoToggle(false);

        ViewGroup scroll = (ViewGroup) Interface.getCurrentActivity().findViewById(R.id.bible_scroll);
        // Clearing the container first means a rebuild replaces the old tree instead of stacking a
        // second one under it.
        scroll.removeAllViews();
        scroll.addView(tView.getView());
    }

    private void getBible() {
        // Because && binds tighter than ||, this reads (update due and online) or no cached file.
        // A missing file forces this branch even when the device is offline.
        if (Updater.needUpdateThisBible() && Interface.isInternet() || !Files.fileExists(fileName)) {
            if (Interface.isInternet()) {
                DownloadDataTask task = new DownloadDataTask(MainActivity.TAG1);
                DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener() {
                    @Override
                    public void callback(String result) {
                        // Downloaded text that built the tree is cached under fileName and the
                        // update is recorded, so later launches read the file instead.
                        if (buildBible(result)) {
                            Files.writeToFile(result, fileName);
                            Updater.updateThisBible();
                        }
                    }
                };
                task.set_onPostExecuteCallback(callBackListener);
                task.startOne(Config.bibleVerseApiUrl);
            } else {
                if (Files.fileExists(fileName)) {
                    buildBible(Files.getString(fileName));
                } else {
                    // Offline with no cached file, nothing can be shown, so Interface.buildNI
                    // fills the scroll container instead.
                    Interface.buildNI((ViewGroup) Interface.getCurrentActivity().findViewById(R.id.bible_scroll), null);
                }
            }
        } else {
            // The cache exists and no online update is due, so the stored text is used without any
            // network call.
            buildBible(Files.getString(fileName));
        }
    }

    private boolean buildBible(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);

            table = HashBasedTable.create();
            for (int i = 0; i < jsonArray.length(); i++) {
                Place place = new Place(jsonArray.getJSONObject(i));
                // Places that share a book and chapter go into one list. For example, two entries
                // with b1 40 and ch1 5 end up in the same list, shown under chapter 5 of book 40,
                // which falls in the New Testament branch because 40 is greater than 39.
                ArrayList<Place> places = table.get(place.getB1(), place.getCh1());
                if (places == null) places = new ArrayList<>();
                places.add(place);
                table.put(place.getB1(), place.getCh1(), places);
            }

            treeBuild();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returning false on a parse error stops the download callback from caching the text or
        // recording the update.
        return false;
    }
}
