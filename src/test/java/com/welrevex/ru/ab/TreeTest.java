/*
 * Drives the four tab trees of the main screen (Bible, groups, topics, fathers) through the UI.
 * Each test starts the activity, opens a tab with show, taps node texts and compares the visible
 * node texts that shown collects, then checks the place title or the order of comment toggles
 * through openedComments. Other tests rewrite the data file after a tree loaded, take the server
 * down or go offline, to check reloading and the no-internet view. The last test calls
 * GroupFragment.sortGroup directly on a map put into the static Groups.groups.
 */
package com.welrevex.ru.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welrevex.ru.ab.Elem.Group;
import com.welrevex.ru.ab.Elem.Groups;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TreeTest extends AppTest {

    /** Presses a tab button and waits for its tree (or the no-internet view) in its container. */
    static ViewGroup show(MainActivity main, int button, int scroll) {
        main.findViewById(button).performClick();
        // The wait ends once the container has any child, so it also returns when the container
        // holds the no-internet view instead of a tree.
        waitUntil(() -> ((ViewGroup) main.findViewById(scroll)).getChildCount() > 0);
        // Exactly the pressed button must be both selected and bold, and the other three neither,
        // so a tab that keeps its highlight after leaving fails here.
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4}) {
            Button b = main.findViewById(id);
            assertEquals(id == button, b.isSelected());
            assertEquals(id == button, b.getTypeface() != null && b.getTypeface().getStyle() == Typeface.BOLD);
        }
        return main.findViewById(scroll);
    }

    /** The node texts shown, in order, without their icons. */
    static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        // isShown is false for views inside collapsed branches, so only the expanded part of the
        // tree is counted, and the depth-first walk keeps the on-screen order.
        if (v instanceof TextView && v.isShown()) {
            String text = ((TextView) v).getText().toString();
            // These two texts are the expand and leaf markers drawn as separate TextViews, so they
            // are left out and only node names remain.
            if (!text.equals("+") && !text.equals("•")) out.add(text);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static List<String> openedComments(MainActivity main) {
        ViewGroup comments = main.findViewById(R.id.comments_list);
        waitUntil(() -> comments.getChildCount() > 0);
        // The first toggle must be checked, which makes the returned order show which comment was
        // opened, with that one first.
        assertTrue(((ToggleButton) comments.getChildAt(0)).isChecked());
        return CommentTest.toggles(comments);
    }

    @Test
    public void bibleTreeGoesFromTestamentToPlace() {
        MainActivity main = start();
        ViewGroup tree = show(main, R.id.button1, R.id.bible_scroll);
        assertEquals(main.getString(R.string.bible_title), main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Ветхий завет", "Новый завет", "От Матфея", "От Иоанна"), shown(tree));
        tap(tree, "Ветхий завет");
        // Tapping one testament opens it and closes the other: the New Testament books that were
        // shown before are gone and the Old Testament books appear.
        assertEquals(Arrays.asList("Ветхий завет", "Бытие", "Псалтирь", "Новый завет"), shown(tree));
        tap(tree, "Бытие");
        tap(tree, "1 глава");
        tap(tree, "1:1-3");
        assertEquals("Бытие 1:1-3", ((TextView) main.findViewById(R.id.place_title)).getText().toString());
    }

    @Test
    public void groupsTreeGoesFromGroupToTopicToPlaceAndOpensThatGroupsComment() {
        MainActivity main = start();
        ViewGroup tree = show(main, R.id.button2, R.id.group_scroll);
        assertEquals(main.getString(R.string.group_title), main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Святоотеческие толкования", "Толковая Библия"), shown(tree));
        tap(tree, "Святоотеческие толкования");
        // The group's topics appear under it in alphabetical order, ahead of the next group.
        assertEquals(Arrays.asList("Святоотеческие толкования", "Блаженства", "Молитва и милостыня", "Слово", "Творение", "Толковая Библия"), shown(tree));
        tap(tree, "Блаженства");
        tap(tree, "От Матфея 5:3-5");
        // The tapped group's own comment comes first, followed by the father's comment at the same
        // place.
        assertEquals(Arrays.asList("Святоотеческие толкования", "Иоанн Златоуст"), openedComments(main));
    }

    @Test
    public void topicsTreeGoesFromTopicToGroupToPlace() {
        MainActivity main = start();
        ViewGroup tree = show(main, R.id.button3, R.id.tag_scroll);
        assertEquals(main.getString(R.string.topic_title), main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Блаженства", "Молитва и милостыня", "Слово", "Творение"), shown(tree));
        tap(tree, "Молитва и милостыня");
        tap(tree, "Толковая Библия");
        // Topic, then group, then place: the expanded topic lists both groups, and only the
        // expanded one shows its places.
        assertEquals(Arrays.asList("Блаженства", "Молитва и милостыня", "Святоотеческие толкования", "Толковая Библия",
                "От Матфея 5:3-5", "От Матфея 5:48-6:2", "Слово", "Творение"), shown(tree));
        tap(tree, "От Матфея 5:48-6:2");
        // At 5:48-6:2 only one comment carries both this topic and this group, so it is the only
        // toggle.
        assertEquals(Arrays.asList("Толковая Библия"), openedComments(main));
    }

    @Test
    public void fathersTreeOpensThatFathersCommentFirst() {
        MainActivity main = start();
        ViewGroup tree = show(main, R.id.button4, R.id.father_scroll);
        assertEquals(main.getString(R.string.father_title), main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Василий Великий", "Иоанн Златоуст", "Феофилакт Болгарский"), shown(tree));
        tap(tree, "Иоанн Златоуст");
        tap(tree, "От Матфея 5:3-5");
        // Opening a place from a father's tree puts that father's comment first, ahead of the two
        // group comments.
        assertEquals(Arrays.asList("Иоанн Златоуст", "Святоотеческие толкования", "Толковая Библия"), openedComments(main));
    }

    @Test
    public void aFatherNoLongerAtAPlaceStillLeavesItsOtherComments() throws Exception {
        MainActivity main = start();
        ViewGroup tree = show(main, R.id.button4, R.id.father_scroll);
        tap(tree, "Иоанн Златоуст");
        // After the tree loaded, the server gives that father's comment to another father.
        Files.write(data, new String(Files.readAllBytes(data), StandardCharsets.UTF_8)
                .replace("\"fathers\": [1]", "\"fathers\": [2]").getBytes(StandardCharsets.UTF_8));
        tap(tree, "От Матфея 5:3-5");
        ViewGroup comments = main.findViewById(R.id.comments_list);
        waitUntil(() -> comments.getChildCount() > 0);
        assertEquals(Arrays.asList("Святоотеческие толкования", "Толковая Библия", "Василий Великий"), CommentTest.toggles(comments));
    }

    @Test
    public void aFailedTreeLoadIsNotKeptSoTheNextVisitLoadsIt() throws Exception {
        MainActivity main = start();
        int[][] tabs = {{R.id.button1, R.id.bible_scroll}, {R.id.button2, R.id.group_scroll}, {R.id.button3, R.id.tag_scroll}, {R.id.button4, R.id.father_scroll}};
        // With the server down, every tab must stay empty after the queued work has run, so no
        // half-built tree or error view is stored in the container.
        serverDown();
        for (int[] tab : tabs) {
            main.findViewById(tab[0]).performClick();
            drain();
            assertEquals(0, ((ViewGroup) main.findViewById(tab[1])).getChildCount());
        }
        serverUp();
        // Once the server is back, pressing each tab again must load a non-empty tree, proving the
        // failed attempt was not cached.
        for (int[] tab : tabs) assertFalse(shown(show(main, tab[0], tab[1])).isEmpty());
    }

    @Test
    public void offlineATreeBuildsFromItsFileOrShowsNoInternetWithoutAButton() throws Exception {
        MainActivity main = start();
        // Loading the groups tree while online is what makes the offline rebuild at the end
        // possible.
        List<String> groups = shown(show(main, R.id.button2, R.id.group_scroll));

        goOffline();
        ViewGroup bible = show(main, R.id.button1, R.id.bible_scroll);
        assertEquals(Arrays.asList(main.getString(R.string.ni_tv)), shown(bible));
        // The no-internet view here has its text but no retry button.
        assertNull(find(bible, main.getString(R.string.ni_button)));
        View ni = bible.getChildAt(0);
        main.findViewById(R.id.button1).performClick();
        idle();
        // Pressing the same tab again while offline must keep that exact view instead of building
        // a new one.
        assertSame(ni, ((ViewGroup) main.findViewById(R.id.bible_scroll)).getChildAt(0));

        // After a new process, the groups tree must match the earlier one exactly although no
        // network is available.
        newProcess();
        MainActivity again = start();
        assertEquals(groups, shown(show(again, R.id.button2, R.id.group_scroll)));
    }

    @Test
    public void namesSortIgnoringCase() {
        // Replacing the static map means the sort sees only these three names.
        Groups.groups = new HashMap<>();
        Groups.groups.put("1", new Group(1, "beta", 0));
        Groups.groups.put("2", new Group(2, "Alpha", 0));
        Groups.groups.put("3", new Group(3, "Gamma", 0));
        // Ignoring case gives Alpha, beta, Gamma, so ids 2, 1, 3; a case-sensitive comparison
        // would put both capitalised names first and give 2, 3, 1.
        assertEquals(Arrays.asList(2, 1, 3), new GroupFragment().sortGroup(new HashSet<>(Arrays.asList(1, 2, 3))));
    }
}
