/*
 * Tests the comment screen end to end against the local CommentsServer. open() taps a place in the
 * latest comments and waits until its comments or the no-internet view appear, and toggles() reads
 * the section buttons. The tests check what the comment screen, the verse Dialog activity and
 * SubComment show, and what CommDb stores. Because a comment fetched once is stored, reopening a
 * place still works with the server down or the device offline. The last tests call Place,
 * SqlLiteDbHelper, Utils.getGotoPlace and CommDb directly, without the UI.
 */
package com.welrevex.ru.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welrevex.ru.ab.Elem.Comment;
import com.welrevex.ru.ab.Elem.Comments;
import com.welrevex.ru.ab.Elem.Place;
import com.welrevex.ru.ab.Utils.CommDb;
import com.welrevex.ru.ab.Utils.SqlLiteDbHelper;
import com.welrevex.ru.ab.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentTest extends AppTest {

    /** Opens the comment screen from its row in the latest comments and waits for its comments. */
    static ViewGroup open(MainActivity main, String place) {
        LinearLayout list = main.findViewById(R.id.new_comments_list);
        // The latest comments load in the background, so tap() would find nothing if it ran before
        // the list has rows.
        waitUntil(() -> list.getChildCount() > 0);
        tap(list, place);
        ViewGroup comments = main.findViewById(R.id.comments_list);
        // The second condition lets a place with nothing stored and no network return an empty
        // list instead of failing after waitUntil's 10 s limit.
        waitUntil(() -> comments.getChildCount() > 0 || main.findViewById(R.id.comment_need_internet).isShown());
        return comments;
    }

    /**
     * Returns only the ToggleButtons, in screen order; each toggle's content view sits between it
     * and the next toggle and is skipped.
     */
    static List<String> toggles(ViewGroup comments) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < comments.getChildCount(); i++)
            if (comments.getChildAt(i) instanceof ToggleButton) out.add(((ToggleButton) comments.getChildAt(i)).getText().toString());
        return out;
    }

    @Test
    public void commentScreenShowsVersesAndCommentsByGroupAndFatherAndStoresThem() {
        MainActivity main = start();
        ViewGroup comments = open(main, "От Матфея 5:3-5");
        assertEquals("От Матфея 5:3-5", ((TextView) main.findViewById(R.id.place_title)).getText().toString());
        // The screen shows only the first verse, "..." and the last verse; the Dialog activity in
        // tapOnThePlaceOpensTheVerseDialog shows all three verses.
        assertEquals(Arrays.asList("Блаженны нищие духом, ибо их есть Царство Небесное.", "...", "Блаженны кроткие, ибо они наследуют землю."),
                texts(main.findViewById(R.id.place_text)));
        // One toggle for each section, three here, matching the three comments that are stored
        // below.
        assertEquals(Arrays.asList("Святоотеческие толкования", "Толковая Библия", "Иоанн Златоуст"), toggles(comments));

        // Child 1 is the content view of toggle 0; it stays hidden until the toggle is clicked.
        View text = comments.getChildAt(1);
        assertFalse(text.isShown());
        comments.getChildAt(0).performClick();
        assertTrue(text.isShown());
        ViewGroup opened = (ViewGroup) text;
        assertEquals("Блаженства", ((TextView) ((ViewGroup) opened.getChildAt(0)).getChildAt(0)).getText().toString());
        assertTrue(opened.getChildAt(1) instanceof WebView);
        // texts() reads only direct TextView children, so the title in the nested row and the
        // WebView are left out, leaving the author and the date line.
        assertEquals(Arrays.asList("Иоанн Златоуст", "2026-02-10"), texts(opened));

        Comments stored = new Comments();
        // Place(40,5,3,40,5,5,0,0) is book 40, chapter 5, verses 3 to 5, the same place as the url
        // "40/5/3/40/5/5". list1 maps group ids, list2 topic ids and list3 father ids to comment
        // ids.
        Utils.db.getComment(new Place(40, 5, 3, 40, 5, 5, 0, 0), stored);
        assertEquals(3, stored.getComments().size());
        assertEquals(Arrays.asList("5"), stored.getList1().get("1"));
        assertEquals(Arrays.asList("6"), stored.getList2().get("4"));
        assertEquals(Arrays.asList("7"), stored.getList3().get("1"));
    }

    @Test
    public void commentScreenReadsStoredCommentsWhenUnchangedOrOffline() {
        MainActivity main = start();
        open(main, "От Матфея 5:3-5");
        main.onBackPressed();
        idle();

        serverDown();
        assertEquals(Arrays.asList("Святоотеческие толкования", "Толковая Библия", "Иоанн Златоуст"), toggles(open(main, "От Матфея 5:3-5")));
        main.onBackPressed();
        idle();

        goOffline();
        assertEquals(Arrays.asList("Святоотеческие толкования", "Толковая Библия", "Иоанн Златоуст"), toggles(open(main, "От Матфея 5:3-5")));
        main.onBackPressed();
        idle();

        // This place was never opened, so nothing is stored for it and the screen falls back to
        // the no-internet view.
        assertEquals(0, open(main, "От Иоанна 1:1").getChildCount());
        assertTrue(main.findViewById(R.id.comment_need_internet).isShown());
    }

    @Test
    public void tapOnThePlaceOpensTheVerseDialog() {
        MainActivity main = start();
        open(main, "От Матфея 5:3-5");
        main.findViewById(R.id.place_title).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Dialog is this package's activity, not android.app.Dialog. Robolectric only records the
        // started intent, so the test builds the activity from that intent.
        Dialog dialog = Robolectric.buildActivity(Dialog.class, intent).setup().get();
        assertEquals("От Матфея 5:3-5", ((TextView) dialog.findViewById(R.id.title_text_dialog)).getText().toString());
        assertEquals(Arrays.asList("Блаженны нищие духом, ибо их есть Царство Небесное.", "Блаженны плачущие, ибо они утешатся.",
                "Блаженны кроткие, ибо они наследуют землю."), texts(dialog.findViewById(R.id.bible_text_dialog)));
        dialog.findViewById(R.id.image_close_button).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void referencedCommentOpensTheStoredCommentOfItsPlace() {
        MainActivity main = start();
        // The sub-comment screen reads the referenced comment from storage, so the Genesis place
        // must be opened once first to store it.
        open(main, "Бытие 1:1-3");
        main.onBackPressed();
        idle();

        ViewGroup comments = open(main, "От Иоанна 1:3");
        // On this screen the first section opens already checked, so its reference text can be
        // tapped at once.
        assertTrue(((ToggleButton) comments.getChildAt(0)).isChecked());
        tap(comments, "См. комментарий на Быт. 1:1-3");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SubComment.class.getName(), intent.getComponent().getClassName());
        Place place = (Place) intent.getSerializableExtra("Place");
        // The reference "Быт. 1:1-3" becomes the url "1/1/1/1/1/3" (book 1, chapter 1, verses 1 to
        // 3), and the place carries group 1 of the tapped section.
        assertEquals("1/1/1/1/1/3", place.getUrl());
        assertEquals(1, place.getGroup());

        SubComment sub = Robolectric.buildActivity(SubComment.class, intent).setup().get();
        assertEquals("Бытие 1:1-3", ((TextView) sub.findViewById(R.id.sub_comment_title)).getText().toString());
        ViewGroup text = sub.findViewById(R.id.sub_comment_text);
        assertEquals(1, text.getChildCount());
        assertTrue(text.getChildAt(0) instanceof WebView);
        sub.findViewById(R.id.image_close_button).performClick();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void placeVersionNamesVerseChapterRangeAndSpan() {
        // The book is never named. A single verse gives "ch:v", a range within one chapter gives
        // "ch:v-v", and a range across chapters gives "ch:v-ch:v".
        assertEquals("3:16", new Place(1, 3, 16, 1, 3, 16, 0, 0).makeVersion());
        assertEquals("3:16-18", new Place(1, 3, 16, 1, 3, 18, 0, 0).makeVersion());
        assertEquals("3:16-4:2", new Place(1, 3, 16, 1, 4, 2, 0, 0).makeVersion());
    }

    @Test
    public void bibleReadsAVerseARangeAndAcrossChapters() {
        SqlLiteDbHelper bible = new SqlLiteDbHelper(RuntimeEnvironment.getApplication());
        bible.openDataBase();
        assertEquals(Arrays.asList("Оно было в начале у Бога."), bible.Get_Bible(new Place(43, 1, 2, 43, 1, 2, 0, 0)));
        assertEquals(2, bible.Get_Bible(new Place(43, 1, 2, 43, 1, 3, 0, 0)).size());
        assertEquals(3, bible.Get_Bible(new Place(40, 5, 48, 40, 6, 2, 0, 0)).size());
        List<String> span = bible.Get_Bible(new Place(40, 5, 3, 40, 6, 3, 0, 0));
        assertEquals(9, span.size());
        assertEquals("Блаженны нищие духом, ибо их есть Царство Небесное.", span.get(0));
        assertEquals("У тебя же, когда творишь милостыню, пусть левая рука твоя не знает, что делает правая,", span.get(8));
    }

    @Test
    public void gotoPlaceReadsBothFormsAndRefusesAnUnknownBook() {
        // The lookups run after start() so that the data the app loads at start is in place.
        start();
        assertEquals("40/5/3/40/5/5", Utils.getGotoPlace("Мф. 5:3-5").getUrl());
        assertEquals("43/1/1/43/1/1", Utils.getGotoPlace("<b>Ин.</b> 1:1").getUrl());
        assertNull(Utils.getGotoPlace("Лк. 1:1"));
        // Both nulls show that only known abbreviations written with their period are accepted.
        assertNull(Utils.getGotoPlace("Мф 5:3"));
    }

    @Test
    public void commDbStoresReadsBackAndSumsVersions() {
        CommDb db = new CommDb(RuntimeEnvironment.getApplication());
        Comment first = new Comment(100, 40, 5, 3, 40, 5, 5, 0, "старый", "", "автор", null, "2026", 4);
        first.addGroup("1");
        first.addTopic("2");
        Comment second = new Comment(101, 40, 5, 3, 40, 5, 5, 0, "второй", "", "", null, "2026", 2);
        second.addGroup("1");
        second.addTopic("3");
        Comment father = new Comment(102, 40, 5, 3, 40, 5, 5, 0, "отец", "", "", null, "2026", 7);
        father.addFather("1");
        // addComment stores the text and addGt stores the group, topic and father links; the lists
        // read back below need both.
        for (Comment c : new Comment[]{first, second, father}) {
            db.addComment(c);
            db.addGt(c);
        }
        // Adding id 100 again replaces the stored text ("новый") rather than adding a fourth
        // comment.
        assertTrue(db.addComment(new Comment(100, 40, 5, 3, 40, 5, 5, 0, "новый", "", "автор", null, "2026", 4)) >= 0);

        Place place = new Place(40, 5, 3, 40, 5, 5, 0, 0);
        Comments read = new Comments();
        db.getComment(place, read);
        assertEquals(3, read.getComments().size());
        assertEquals("новый", read.get("100").getCtext());
        // Group 1 lists both comments that named it, in id order.
        assertEquals(Arrays.asList("100", "101"), read.getList1().get("1"));
        assertEquals(Arrays.asList("101"), read.getList2().get("3"));
        assertEquals(Arrays.asList("102"), read.getList3().get("1"));

        // With no filter, the vers of all three comments are summed: 4 + 2 + 7 = 13. Group 1 with
        // tag 2 matches only 100 (4), and father 1 only 102 (7). A place with nothing stored
        // (5:3-5:4) gives -1.
        assertEquals(13, db.getVerComment(place));
        assertEquals(4, db.getVerComment(new Place(40, 5, 3, 40, 5, 5, 0, 0).setGroup(1).setTag(2)));
        assertEquals(7, db.getVerComment(new Place(40, 5, 3, 40, 5, 5, 0, 0).setFather(1)));
        assertEquals(-1, db.getVerComment(new Place(40, 5, 3, 40, 5, 4, 0, 0)));
    }
}
