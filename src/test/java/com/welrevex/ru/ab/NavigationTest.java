/*
 * Tests how the user moves between screens: the about dialog, the back path from a comment screen
 * through the Bible tree to the latest comments and out, screens left before their background
 * loads finish, and the two sample tree activities in the temp package. selected() reads the
 * activity's private tView field to get the labels of the selected tree nodes.
 */
package com.welrevex.ru.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.welrevex.ru.ab.Tree.IconTreeItemHolder;
import com.welrevex.ru.ab.temp.CommentActivity;
import com.welrevex.ru.ab.temp.MainActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class NavigationTest extends AppTest {

    @Test
    public void aboutOpensAFullScreenDialog() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // Here Dialog is android.app.Dialog; ShadowDialog returns the last one shown.
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertNotNull(find(about.getWindow().getDecorView(), main.getString(R.string.about_text)));
    }

    @Test
    public void backReturnsFromCommentsToTheScreenBelowThenToLatestThenLeaves() {
        // Back from a comment screen returns to the screen it was opened from: first the latest
        // comments, then the Bible tree. From the tree it returns to the latest comments, and only
        // one more back finishes the activity.
        MainActivity main = start();
        CommentTest.open(main, "От Матфея 5:3-5");
        main.onBackPressed();
        idle();
        assertNull(main.findViewById(R.id.place_title));
        assertTrue(main.findViewById(R.id.new_comments_list).isShown());

        // The three taps open the book, then the chapter, then the place's comment screen.
        ViewGroup tree = TreeTest.show(main, R.id.button1, R.id.bible_scroll);
        tap(tree, "От Матфея");
        tap(tree, "5 глава");
        tap(tree, "5:3-5");
        assertNotNull(main.findViewById(R.id.place_title));
        main.onBackPressed();
        idle();
        assertNull(main.findViewById(R.id.place_title));
        assertTrue(main.findViewById(R.id.bible_scroll).isShown());

        main.onBackPressed();
        idle();
        assertTrue(main.findViewById(R.id.new_comments_list).isShown());
        assertEquals(main.getString(R.string.last_title), main.getSupportActionBar().getTitle());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingScreensBeforeTheirLoadsEndLoadsThemOnReturn() throws Exception {
        // start() meets a refused connection and shows the retry button; the server is started
        // before the button is clicked.
        serverDown();
        MainActivity main = start();
        serverUp();
        // The retry loads the app and starts loading the latest comments; the user leaves them for
        // a search, and the search for the Bible tree, before either has loaded.
        find(main.findViewById(R.id.fragment_place), main.getString(R.string.ni_button)).performClick();
        SearchTest.submit(main, "слово");
        main.findViewById(R.id.button1).performClick();
        // drain() waits for every load queued so far, since they run one after another.
        drain();
        assertTrue(((ViewGroup) main.findViewById(R.id.bible_scroll)).getChildCount() > 0);

        main.onBackPressed();
        drain();
        // Back lands on the latest comments, which are loaded on return although they had been
        // left before loading.
        assertEquals("От Иоанна 1:3", texts(main.findViewById(R.id.new_comments_list)).get(0));
        assertEquals(2, SearchTest.search(main, "слово").size());

        // A place's comments, left for the groups tree before they have loaded.
        ((ViewGroup) main.findViewById(R.id.search_comments_list)).getChildAt(0).performClick();
        // The groups tree is opened before the comments of the tapped search result have loaded.
        main.findViewById(R.id.button2).performClick();
        drain();
        assertTrue(((ViewGroup) main.findViewById(R.id.group_scroll)).getChildCount() > 0);
    }

    static List<String> selected(Object activity) {
        List<String> out = new ArrayList<>();
        // The tree is a private field, read by reflection; each selected node's value is the
        // IconTreeItem whose text the row shows.
        for (TreeNode node : ((AndroidTreeView) field(activity, "tView")).getSelected())
            out.add(((IconTreeItemHolder.IconTreeItem) node.getValue()).text);
        return out;
    }

    @Test
    public void sampleTreeSelectsTheTappedNodeAloneAmongItsSiblingsAndBackBringsMainActivity() {
        CommentActivity sample = Robolectric.buildActivity(CommentActivity.class).setup().get();
        ViewGroup tree = sample.findViewById(R.id.comment_scroll);
        // The taps open the path down to the folders, then select Folder 1 and then Folder 2;
        // Folder 1 must lose its selection.
        for (String node : new String[]{"My Computer", "My Documents", "Downloads по русски", "Folder 1", "Folder 2"}) tap(tree, node);
        assertTrue(selected(sample).contains("Folder 2"));
        assertFalse(selected(sample).contains("Folder 1"));

        sample.onBackPressed();
        Intent next = shadowOf(sample).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The mask checks that REORDER_TO_FRONT is set whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Test
    public void sampleMainScreenOpensCommentActivityWithTheSelectedNodesGroup() {
        MainActivity2 sample = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewGroup tree = sample.findViewById(R.id.main_scroll);
        tap(sample.getWindow().getDecorView(), sample.getString(R.string.read));
        // With no node selected, the read button starts nothing.
        assertNull(shadowOf(sample).getNextStartedActivity());
        for (String node : new String[]{"My Computer", "My Documents", "Downloads по русски", "Folder 3"}) tap(tree, node);
        assertTrue(selected(sample).contains("Folder 3"));
        tap(sample.getWindow().getDecorView(), sample.getString(R.string.read));
        Intent next = shadowOf(sample).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries 5, taken from the node selected before the tap.
        assertEquals(5, next.getIntExtra("comm_id", 0));
    }
}
