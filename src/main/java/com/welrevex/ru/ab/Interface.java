/*
 * Static UI helpers shared by the app's screens. The activity stores itself and its context here,
 * and most methods then reach the action bar, the four bottom buttons, system services and the UI
 * thread through that stored activity. The methods that use the stored activity throw a
 * NullPointerException until setCurrentActivity has been called; this includes runOnUi, the
 * no-argument isInternet and every select* method. buildNI and getColor use MainActivity.root as
 * their context instead. The remaining helpers build a two-layer border drawable, set up a WebView
 * for HTML comment text and reduce HTML to plain text.
 */
package com.welrevex.ru.ab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Interface {
    /**
     * Static, so the activity stays stored here and is shared by every caller until
     * setCurrentActivity replaces it.
     */
    private static Activity CurrentActivity = null;
    private static Context CurrentContext = null;

    public static Context getCurrentContext() {
        return CurrentContext;
    }

    public static void setCurrentContext(Context currentContext) {
        CurrentContext = currentContext;
    }

    public static Activity getCurrentActivity() {
        return CurrentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        CurrentActivity = currentActivity;
    }

    /**
     * Replaces whatever the container holds with a vertical layout that shows the ni_tv message. A
     * ni_button that runs the listener is added only when a listener is given, so passing null
     * shows the message alone. The new views are built with MainActivity.root rather than the
     * container's own context, so root must already be set.
     */
    public static void buildNI(ViewGroup view, View.OnClickListener listener) {

        if (view.getChildCount() > 0)
            view.removeAllViews();
        LinearLayout ll = new LinearLayout(MainActivity.root);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView ni_tv = new TextView(MainActivity.root);
        ni_tv.setText(R.string.ni_tv);
        ll.addView(ni_tv);
        if (listener != null) {
            Button ni_b = new Button(MainActivity.root);
            ni_b.setText(R.string.ni_button);

            ni_b.setOnClickListener(listener);
            ll.addView(ni_b);
        }
        view.addView(ll);
    }

    /**
     * Activity.runOnUiThread runs the task at once when called on the UI thread and posts it
     * otherwise, so callers on any thread can use this.
     */
    public static void runOnUi(Runnable r) {
        getCurrentActivity().runOnUiThread(r);
    }

    /**
     * Builds the border from two layers: the border color fills the whole area and the background
     * layer is drawn over it, shrunk by the four insets in pixels. Only those inset strips show
     * the border color. For example, left=0, top=0, right=0, bottom=2 gives a 2-pixel line along
     * the bottom edge only.
     */
    public static LayerDrawable getBorders(int bgColor, int borderColor, int left, int top, int right, int bottom) {

        ColorDrawable borderColorDrawable = new ColorDrawable(borderColor);
        ColorDrawable backgroundColorDrawable = new ColorDrawable(bgColor);
        Drawable[] drawables = {borderColorDrawable, backgroundColorDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // Index 1 is the background drawable, the second entry of the array, so only that layer is
        // inset and the border layer keeps the full size.
        layerDrawable.setLayerInset(1,
                left, top,
                right, bottom);
        return layerDrawable;
    }

    /**
     * Uses the stored activity to get the connectivity service. It returns true only when there is
     * an active network and that network reports it is connected.
     */
    public static boolean isInternet() {

        ConnectivityManager cm = (ConnectivityManager) getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
// if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Works the same way as the other overload but uses the given context. It therefore also works
     * when no activity has been stored.
     */
    public static boolean isInternet(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
// if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Sets the title to bible_title and makes button1 the only selected, bold button. The other
     * select* methods follow the same pattern with their own title: button2 for groups, button4
     * for fathers and button3 for topics. selectNone and selectSearch clear all four buttons.
     */
    public static void selectBible() {
        ((AppCompatActivity) getCurrentActivity()).getSupportActionBar().setTitle(getCurrentActivity().getResources().getString(R.string.bible_title));
        ((Button) getCurrentActivity().findViewById(R.id.button1)).setSelected(true);
        ((Button) getCurrentActivity().findViewById(R.id.button1)).setTypeface(null, Typeface.BOLD);
        ((Button) getCurrentActivity().findViewById(R.id.button2)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button2)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button3)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button3)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button4)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button4)).setTypeface(null, Typeface.NORMAL);
    }

    public static void selectGroup() {
        ((AppCompatActivity) getCurrentActivity()).getSupportActionBar().setTitle(getCurrentActivity().getResources().getString(R.string.group_title));
        ((Button) getCurrentActivity().findViewById(R.id.button1)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button1)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button2)).setSelected(true);
        ((Button) getCurrentActivity().findViewById(R.id.button2)).setTypeface(null, Typeface.BOLD);
        ((Button) getCurrentActivity().findViewById(R.id.button3)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button3)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button4)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button4)).setTypeface(null, Typeface.NORMAL);
    }

    public static void selectFather() {
        ((AppCompatActivity) getCurrentActivity()).getSupportActionBar().setTitle(getCurrentActivity().getResources().getString(R.string.father_title));
        ((Button) getCurrentActivity().findViewById(R.id.button1)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button1)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button2)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button2)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button3)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button3)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button4)).setTypeface(null, Typeface.BOLD);
        ((Button) getCurrentActivity().findViewById(R.id.button4)).setSelected(true);
    }

    public static void selectTag() {
        ((AppCompatActivity) getCurrentActivity()).getSupportActionBar().setTitle(getCurrentActivity().getResources().getString(R.string.topic_title));
        ((Button) getCurrentActivity().findViewById(R.id.button1)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button1)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button2)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button2)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button3)).setTypeface(null, Typeface.BOLD);
        ((Button) getCurrentActivity().findViewById(R.id.button3)).setSelected(true);
        ((Button) getCurrentActivity().findViewById(R.id.button4)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button4)).setSelected(false);
    }

    public static void selectNone() {
        ((AppCompatActivity) getCurrentActivity()).getSupportActionBar().setTitle(getCurrentActivity().getResources().getString(R.string.last_title));
        ((Button) getCurrentActivity().findViewById(R.id.button1)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button1)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button2)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button2)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button3)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button3)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button4)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button4)).setSelected(false);
    }

    /**
     * The query is appended straight after the search_title string with no separator of its own.
     * Any spacing must come from the resource string.
     */
    public static void selectSearch(String search) {
        ((AppCompatActivity) getCurrentActivity()).getSupportActionBar().setTitle(getCurrentActivity().getResources().getString(R.string.search_title) + search);
        ((Button) getCurrentActivity().findViewById(R.id.button1)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button1)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button2)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button2)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button3)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button3)).setSelected(false);
        ((Button) getCurrentActivity().findViewById(R.id.button4)).setTypeface(null, Typeface.NORMAL);
        ((Button) getCurrentActivity().findViewById(R.id.button4)).setSelected(false);
    }


    /**
     * Resolves the color resource through MainActivity.root, so it can only be called once that
     * activity exists.
     */
    public static int getColor(int id) {
        return ContextCompat.getColor(MainActivity.root, id);
    }

    /**
     * Creates a WebView that renders the given HTML string. It uses the app's asset folder as the
     * base URL, so relative links in the text resolve to files under assets. Caching and saved
     * form data are turned off, and the view does not ask for focus when first shown.
     */
    public static WebView buildWebViewForComment(Activity a, String text) {

        WebView wv = new WebView(a);

        WebSettings webSettings = wv.getSettings();
        webSettings.setDefaultFontSize(14);
        wv.setBackgroundColor(Color.parseColor("#fffafafa"));

        wv.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", null);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        // Blocking network images while still loading images automatically means pictures from the
        // assets can appear but pictures from the network do not.
        webSettings.setBlockNetworkImage(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSaveFormData(false);
        return wv;
    }

    /**
     * Parses tags and entities and keeps only the text, e.g. "<b>a</b> &amp; b" becomes "a & b".
     */
    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

}
