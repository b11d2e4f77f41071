/*
 * Tests search from the toolbar. submit() expands the search action and submits the query, and
 * search() then waits until the search fragment's private needUpdate flag is false and returns the
 * direct texts of the result list, two per matching place (title and first verse). Online searches
 * query the server; offline searches only find places whose comments are stored.
 */
package com.welrevex.ru.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class SearchTest extends AppTest {

    /** Types the query into the toolbar's search box and submits it; returns the result rows. */
    static List<String> search(MainActivity main, String query) {
        submit(main, query);
        idle();
        ViewGroup list = main.findViewById(R.id.search_comments_list);
        // needUpdate is private, so it is read by reflection. Waiting on it rather than on the row
        // count also covers queries that return no rows.
        waitUntil(() -> !(Boolean) field(main.search_fragment, "needUpdate"));
        return texts(list);
    }

    static void submit(MainActivity main, String query) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The action view has to be expanded before the query is set; passing true submits it as
        // the keyboard's search key would.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    @Test
    public void searchOnlineListsMatchingPlacesThatOpenTheirComments() {
        MainActivity main = start();
        assertEquals(Arrays.asList("От Иоанна 1:1", "В начале было Слово, и Слово было у Бога, и Слово было Бог."), search(main, "слово"));
        // The title is search_title followed by the query, and none of the four bottom buttons
        // stays selected.
        assertEquals(main.getString(R.string.search_title) + "слово", main.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4})
            assertFalse(main.findViewById(id).isSelected());

        tap(main.findViewById(R.id.search_comments_list), "От Иоанна 1:1");
        assertEquals("От Иоанна 1:1", ((TextView) main.findViewById(R.id.place_title)).getText().toString());
    }

    @Test
    public void searchOfflineListsPlacesOfStoredComments() {
        MainActivity main = start();
        // Opening the place stores its comments, which is what the offline search below can match.
        CommentTest.open(main, "От Матфея 5:48-6:2");
        main.onBackPressed();
        idle();
        goOffline();
        assertEquals(Arrays.asList("От Матфея 5:48-6:2", "Итак будьте совершенны, как совершен Отец ваш Небесный."), search(main, "милостын"));
    }

    @Test
    public void theSameQueryDoesNotReloadWhileAnotherDoes() throws Exception {
        MainActivity main = start();
        assertEquals(2, search(main, "слово").size());
        addComment("{\"id\": 12, \"b1\": 19, \"ch1\": 1, \"v1\": 1, \"b2\": 19, \"ch2\": 1, \"v2\": 2, \"ver\": 1, \"groups\": [2], \"topics\": [3],"
                + " \"ctext\": \"Закон есть слово Божие\", \"author\": \"\", \"date\": \"2026-04-01\"}");
        assertEquals(2, search(main, "слово").size());
        assertEquals("От Матфея 5:48-6:2", search(main, "милостын").get(0));
        assertEquals(4, search(main, "слово").size());
    }

    @Test
    public void aQueryWithNoMatchLeavesAnEmptyList() {
        MainActivity main = start();
        assertEquals(2, search(main, "слово").size());
        // A query with no match must clear the previous 2 rows rather than keep them.
        assertEquals(0, search(main, "ничего такого").size());
    }
}
