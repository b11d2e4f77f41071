/*
 * Tests the app's start. CfarSplash starts MainActivity either after its 2 s timer or at once on a
 * tap, and back cancels it. MainActivity loads the app data from the local server and shows the
 * latest comments, and after that it can start offline from what it stored. When the server is
 * unreachable, a retry button appears that loads everything once the server is up, and a failed
 * load of the latest comments is retried rather than kept.
 */
package com.welrevex.ru.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevex.ru.ab.Elem.Books;
import com.welrevex.ru.ab.Elem.Fathers;
import com.welrevex.ru.ab.Elem.Groups;
import com.welrevex.ru.ab.Elem.Tags;
import com.welrevex.ru.ab.Elem.Updater;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

public class StartupTest extends AppTest {

    @Test
    public void splashStartsMainActivityAfterItsTimerAndFinishes() {
        CfarSplash splash = Robolectric.buildActivity(CfarSplash.class).setup().get();
        // At 1900 ms nothing has started; the next 100 ms reach the 2000 ms timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashTapStartsMainActivityAtOnceAndOnlyOnce() {
        CfarSplash splash = Robolectric.buildActivity(CfarSplash.class).setup().get();
        splash.findViewById(R.id.imageView).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After a tap, idling past the timer must not start MainActivity a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backOnTheSplashStopsItsTimer() {
        CfarSplash splash = Robolectric.buildActivity(CfarSplash.class).setup().get();
        splash.onBackPressed();
        // With the timer stopped by back, 3000 ms pass without any start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void startUpLoadsAllFiveAndShowsLatestCommentsThenStartsOfflineFromCache() throws Exception {
        MainActivity main = start();
        assertTrue(Updater.initSuccess() > 0);
        // The counts match the entries in stubs/comments.json: 4 books, 3 groups, 4 tags and 3
        // fathers.
        assertEquals(4, Books.initSuccess());
        assertEquals(3, Groups.initSuccess());
        assertEquals(4, Tags.initSuccess());
        assertEquals(3, Fathers.initSuccess());
        LinearLayout list = main.findViewById(R.id.new_comments_list);
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals(main.getString(R.string.last_title), main.getSupportActionBar().getTitle());
        // Each place takes three rows (title, first verse and "Читать"), so 24 rows are 8 places.
        assertEquals(24, list.getChildCount());

        serverDown();
        goOffline();
        // newProcess clears the loaded statics, so this second start must read everything from
        // storage, with no server and no network.
        newProcess();
        MainActivity again = start();
        LinearLayout cached = again.findViewById(R.id.new_comments_list);
        assertEquals(texts(list), texts(cached));
    }

    @Test
    public void noServerShowsRetryThatLoadsOnceTheServerIsUp() throws Exception {
        serverDown();
        MainActivity main = start();
        ViewGroup place = main.findViewById(R.id.fragment_place);
        // With no server the latest-comments list is never created; fragment_place holds the
        // message and the retry button.
        assertNull(main.findViewById(R.id.new_comments_list));
        assertEquals(main.getString(R.string.ni_tv), ((TextView) find(place, main.getString(R.string.ni_tv))).getText().toString());
        Button retry = (Button) find(place, main.getString(R.string.ni_button));

        retry.performClick();
        // A retry while the server is still down leaves the retry button in place.
        assertTrue(find(place, main.getString(R.string.ni_button)) != null);

        serverUp();
        retry.performClick();
        waitUntil(() -> main.findViewById(R.id.new_comments_list) != null
                && ((ViewGroup) main.findViewById(R.id.new_comments_list)).getChildCount() > 0);
    }

    @Test
    public void aFailedLoadOfTheLatestCommentsIsNotKeptSoRetryLoadsThem() throws Exception {
        // The good bytes are kept so the file can be restored before the retry.
        byte[] good = Files.readAllBytes(data);
        // The stand-in can't order a comment whose id is not a number, so only its latest comments fail.
        addComment("{\"id\": \"new\"}");
        MainActivity main = start();
        LinearLayout list = main.findViewById(R.id.new_comments_list);
        // Here the retry button sits inside new_comments_list itself, because only this load
        // failed.
        Button retry = (Button) find(list, main.getString(R.string.ni_button));

        Files.write(data, good);
        retry.performClick();
        drain();
        assertEquals("От Иоанна 1:3", texts(list).get(0));
    }

    @Test
    public void latestCommentsShowEachPlaceWithItsFirstVerseAndOpenItsComments() {
        MainActivity main = start();
        LinearLayout list = main.findViewById(R.id.new_comments_list);
        waitUntil(() -> list.getChildCount() > 0);
        // Each place shows three rows: title, first verse and the "Читать" button.
        assertEquals(Arrays.asList("От Иоанна 1:3", "Все чрез Него начало быть, и без Него ничто не начало быть, что начало быть.", "Читать"),
                texts(list).subList(0, 3));
        assertEquals(Arrays.asList("От Матфея 5:48-6:2", "Итак будьте совершенны, как совершен Отец ваш Небесный.", "Читать"),
                texts(list).subList(6, 9));

        tap(list, "От Матфея 5:3-5");
        TextView title = main.findViewById(R.id.place_title);
        assertEquals("От Матфея 5:3-5", title.getText().toString());
    }
}
