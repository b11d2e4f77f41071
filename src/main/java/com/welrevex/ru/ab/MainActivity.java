/*
 * Single activity that swaps screens as fragments inside the fragment_place container. onCreate
 * registers the activity as root and with Interface, sets up the toolbar and creates Utils.db,
 * then init loads five data sets. If every data set reports success, the main screen is shown;
 * otherwise a retry message appears whose button runs init again. Each top-level screen first
 * drops any comment fragment, then queues pops for the whole back stack, then replaces the
 * container content and pushes one back-stack entry named after its tag. Comments are pushed on
 * top of the current list. app_is_run tracks whether the activity is between start and pause.
 */
package com.welrevex.ru.ab;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welrevex.ru.ab.Elem.Books;
import com.welrevex.ru.ab.Elem.Fathers;
import com.welrevex.ru.ab.Elem.Groups;
import com.welrevex.ru.ab.Elem.Place;
import com.welrevex.ru.ab.Elem.Tags;
import com.welrevex.ru.ab.Elem.Updater;
import com.welrevex.ru.ab.Services.MyReceiver;
import com.welrevex.ru.ab.Utils.CommDb;
import com.welrevex.ru.ab.Utils.Utils;

public class MainActivity extends AppCompatActivity implements onPlaceEventListener {

    /**
     * Static so other classes can read it. It is set true in onCreate and onResume and false in
     * onPause, onStop and onDestroy.
     */
    public static boolean app_is_run = false;
    /**
     * Each of these names is used both as the fragment tag and as the back-stack entry name.
     * onBackPressed compares entry names against main_fragment_name.
     */
    public static String main_fragment_name = "mainfragment";
    public static String search_fragment_name = "searchfragment";
    public static String bible_fragment_name = "biblefragment";
    public static String group_fragment_name = "groupfragment";
    public static String tag_fragment_name = "tagfragment";
    public static String father_fragment_name = "fatherfragment";
    public static String comment_fragment_name = "commentfragment";
    public static String TAG1 = "com.example.ddt";
    public static String TAG2 = "com.example.ddt2";
    /**
     * Set to the newest instance in onCreate. Interface.buildNI and Interface.getColor use it as
     * their context.
     */
    public static MainActivity root;
    /**
     * The fragment fields are created on first use and reused for this activity instance. Showing
     * a screen again therefore reuses the same object, and its retained state comes with it.
     */
    MainFragment main_fragment;
    SearchFragment search_fragment;
    BibleFragment bible_fragment;
    GroupFragment group_fragment;
    TagFragment tag_fragment;
    FatherFragment father_fragment;
    CommentFragment comment_fragment;

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG1, "onNewIntent " + getClass());
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        app_is_run = true;
        clearAllNotifications();

        Log.d(TAG1, "onCreate " + getClass());
        root = this;

        // Interface is filled in before setContentView and init. This matters because init and
        // showFr look up fragment_place through Interface.getCurrentActivity().
        Interface.setCurrentActivity(this);
        Interface.setCurrentContext(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main4);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Assigned before init() so that Utils.db is already set when the loaders run.
        Utils.db = new CommDb(this);

        init();


    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // A maximum width of Integer.MAX_VALUE lets the expanded search field take the whole
        // toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
// listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                callSearch(query);
                // Closes the search field after a query is submitted, so the toolbar shows the
                // title again.
                menu.findItem(R.id.action_search).collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true claims each keystroke without acting on it, so a search runs only
                // on submit.
                return true;
            }

            public void callSearch(String query) {
                //Do searching
                Log.d(TAG2, "query=" + query);
                showSearchFragment(query);
            }

        });
        return true;

    }

    /**
     * Cancels only the notification that MyReceiver shows.
     */
    private void clearAllNotifications() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(MyReceiver.NOTIFICATION_ID);
    }

    /**
     * All five loaders run every time, including on each retry, in a fixed order. The screen
     * counts as loaded only if every initSuccess() is above zero. The connectivity check here is
     * only logged and does not affect which branch is taken.
     */
    private void init() {
        Log.d(TAG1, "isInternet=" + Interface.isInternet());

        Updater.init();
        Books.init();
        Groups.init();
        Fathers.init();
        Tags.init();
        if (Updater.initSuccess() > 0 && Books.initSuccess() > 0 && Groups.initSuccess() > 0 && Fathers.initSuccess() > 0 && Tags.initSuccess() > 0)
            showMainFragment();
        else
            Interface.buildNI((ViewGroup) (Interface.getCurrentActivity().findViewById(R.id.fragment_place)), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    init();
                }
            });
    }

    @Override
    protected void onStop() {
        app_is_run = false;
        Log.d(TAG1, "OnStop " + getClass());
        super.onStop();
    }







    /**
     * Does nothing if the main fragment is already visible. Otherwise it queues pops for the whole
     * back stack and shows main as the only entry.
     */
    private void showMainFragment() {
        Fragment myFragment = getFragmentManager().findFragmentByTag(MainActivity.main_fragment_name);
        if (main_fragment == null)
            main_fragment = new MainFragment();

        if ((myFragment == null || !myFragment.isVisible())) {
            clearAllFragments();
            showFr(main_fragment, main_fragment_name, true);
            main_fragment.setRetainInstance(true);

        }

    }

    @Override
    protected void onDestroy() {
        app_is_run = false;
        Log.d(TAG1, "OnDestroy " + getClass());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        app_is_run = false;
        Log.d(TAG1, "OnPause " + getClass());
        super.onPause();
    }

    /**
     * Removes the comment fragment if present, then pops the top back-stack entry at once, which
     * is the entry pushed when the comment was shown. Because the pop is immediate, later tag
     * lookups in the same call no longer find the comment fragment.
     */
    private boolean clearCommentFragment() {
        boolean res = false;
        FragmentManager manager = getFragmentManager();
        Fragment comment = manager.findFragmentByTag(MainActivity.comment_fragment_name);
        if (comment != null) {

            manager.beginTransaction().remove(comment).commit();
            manager.popBackStackImmediate();
            res = true;
        }
        return res;
    }

    /**
     * The query is stored before either branch. If search is already on screen, it only restarts
     * the search in place and keeps the back stack as it is.
     */
    public void showSearchFragment(String search) {
        clearCommentFragment();
        Fragment myFragment = getFragmentManager().findFragmentByTag(MainActivity.search_fragment_name);
        if (search_fragment == null)
            search_fragment = new SearchFragment();
        search_fragment.setSearch(search);
        if (myFragment != null && myFragment.isVisible()) {

            search_fragment.startSearch();
        } else {
            clearAllFragments();
            showFr(search_fragment, search_fragment_name, true);
            search_fragment.setRetainInstance(true);
        }

    }

    /**
     * Does nothing when the fragment is already visible, so pressing the same bottom button twice
     * does not rebuild it. The group, topic and father methods work the same way with their own
     * fragment.
     */
    public void showBibleFragment(View v) {
        clearCommentFragment();
        Fragment myFragment = getFragmentManager().findFragmentByTag(bible_fragment_name);
        if (bible_fragment == null)
            bible_fragment = new BibleFragment();

        if ((myFragment == null || !myFragment.isVisible())) {

            clearAllFragments();
            showFr(bible_fragment, bible_fragment_name, true);
            bible_fragment.setRetainInstance(true);
        }

    }

    public void showGroupFragment(View v) {

        clearCommentFragment();
        Fragment myFragment = getFragmentManager().findFragmentByTag(group_fragment_name);
        if (group_fragment == null)
            group_fragment = new GroupFragment();

        if ((myFragment == null || !myFragment.isVisible())) {

            clearAllFragments();
            showFr(group_fragment, group_fragment_name, true);
            group_fragment.setRetainInstance(true);
        }

    }

    /**
     * popBackStack only queues a pop, so getBackStackEntryCount stays the same during the loop and
     * one pop is queued for each entry present at the start. With 2 entries, 2 pops are queued.
     * They run before the next transaction when showFr calls executePendingTransactions.
     */
    private void clearAllFragments() {
        FragmentManager fm = getFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    /**
     * Queues a pop for each entry whose name differs from ex. Each queued pop removes whatever
     * entry is on top when it runs, not entry i.
     */
    private void clearAllFragments(String ex) {
        FragmentManager fm = getFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            if (!fm.getBackStackEntryAt(i).getName().equals(ex))
                fm.popBackStack();
        }
    }

    public void showTagFragment(View v) {

        clearCommentFragment();
        Fragment myFragment = getFragmentManager().findFragmentByTag(tag_fragment_name);
        if (tag_fragment == null)
            tag_fragment = new TagFragment();

        if ((myFragment == null || !myFragment.isVisible())) {

            clearAllFragments();
            showFr(tag_fragment, tag_fragment_name, true);
            tag_fragment.setRetainInstance(true);
        }

    }

    public void showFatherFragment(View v) {

        clearCommentFragment();

        Fragment myFragment = getFragmentManager().findFragmentByTag(father_fragment_name);
        if (father_fragment == null)
            father_fragment = new FatherFragment();

        if ((myFragment == null || !myFragment.isVisible())) {
            clearAllFragments();
            showFr(father_fragment, father_fragment_name, true);
            father_fragment.setRetainInstance(true);
        }

    }

    /**
     * Unlike the other screens, this does not clear the back stack, so the comment is pushed above
     * the list it came from. setPlace runs even when the comment is already visible.
     */
    public void showCommentFragment(Place pl) {
        Fragment myFragment = getFragmentManager().findFragmentByTag(comment_fragment_name);
        if (comment_fragment == null)
            comment_fragment = new CommentFragment();
        comment_fragment.setPlace(pl);
        if ((myFragment == null || !myFragment.isVisible())) {

            showFr(comment_fragment, comment_fragment_name, true);
            comment_fragment.setRetainInstance(true);

        }

    }

    /**
     * Removes plain views from the container first, such as the retry message from buildNI,
     * because a fragment replace only removes fragments. executePendingTransactions first runs any
     * pops queued by clearAllFragments and then this replace, in that order. After it,
     * findFragmentByTag sees the new fragment at once.
     */
    private void showFr(Fragment fr, String tag, Boolean stack) {

        ((ViewGroup) Interface.getCurrentActivity().findViewById(R.id.fragment_place)).removeAllViews();
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_place, fr, tag);
        if (stack)
            fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
        fm.executePendingTransactions();
    }

    @Override
    protected void onResume() {
        // Cancels the notification again every time the activity returns to the foreground, not
        // only on first creation.
        app_is_run = true;
        Log.d(TAG1, "OnResume " + getClass());
        clearAllNotifications();
        super.onResume();

    }

    /**
     * With an empty stack the default back action runs. With one entry, the entry is popped and
     * either main is shown or, if the entry was main, the default action runs. For example, after
     * main then bible the stack holds only bible, so Back returns to main. With more entries, such
     * as a list with a comment above it, one pop reveals the list.
     */
    @Override
    public void onBackPressed() {
        int count = getFragmentManager().getBackStackEntryCount();

        if (count == 0) {
            super.onBackPressed();
        } else if (count == 1) {
            String name = getFragmentManager().getBackStackEntryAt(0).getName();
            getFragmentManager().popBackStackImmediate();
            if (name.equals(MainActivity.main_fragment_name)) super.onBackPressed();
            else showMainFragment();
        } else {
            getFragmentManager().popBackStack();

        }


    }

    /**
     * Clears any open comment first so that the new comment replaces it instead of stacking a
     * second comment entry.
     */
    @Override
    public void showComment(Place pl) {
        Log.d(TAG1, "showComment " + pl);
        clearCommentFragment();
        showCommentFragment(pl);

    }

    /**
     * Only the about item is handled; it opens a full-screen dialog. The method returns true for
     * every item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.setContentView(R.layout.about);
                dialog.show();
                break;
        }

        return (true);
    }

}
