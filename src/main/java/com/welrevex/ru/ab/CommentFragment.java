/*
 * Shows one Bible place with its commentaries: a clickable header, shortened verse text, and below
 * them collapsible comment sections grouped by group and by father. initAll draws the header from
 * the local Bible database. It then either downloads the place's comments through getComments or
 * reads them from Utils.db, and both paths end in buildAll. getComments fills the shared comments
 * object from the reply, and the build methods read its key lists, adding to comments_list a
 * ToggleButton followed by a hidden layout for each entry. Each toggle finds its layout by the tag
 * "vw-" plus its own tag, and each built comment is written back to Utils.db so the offline path
 * can load it later.
 */
package com.welrevex.ru.ab;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welrevex.ru.ab.Elem.Books;
import com.welrevex.ru.ab.Elem.Comment;
import com.welrevex.ru.ab.Elem.Comments;
import com.welrevex.ru.ab.Elem.Fathers;
import com.welrevex.ru.ab.Elem.Groups;
import com.welrevex.ru.ab.Elem.Place;
import com.welrevex.ru.ab.Elem.Tags;
import com.welrevex.ru.ab.Network.DownloadDataTask;
import com.welrevex.ru.ab.Utils.MyTask;
import com.welrevex.ru.ab.Utils.SqlLiteDbHelper;
import com.welrevex.ru.ab.Utils.Utils;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends Fragment {

    /**
     * Must be set through setPlace before onActivityCreated runs, since initAll reads it straight
     * away.
     */
    Place place;
    Boolean needInit = false;
    /**
     * Shared by the download callback and the build methods; holds the comment map and key lists
     * whose values are lists of comment ids.
     */
    Comments comments = new Comments();
    /**
     * The reply's "gt" object: per comment id, optional arrays "1", "2" and "3" with group, topic
     * and father ids.
     */
    JSONObject gt;

    /**
     * Keeps the place both here and in comments, so the fragment and the comment store refer to
     * the same place.
     */
    public void setPlace(Place pl) {
        place = pl;
        comments.setPlace(pl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.comment_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initAll needs both getView() and
        // getActivity().
        initAll();

    }

    private void initAll() {

        TextView tv = (TextView) getView().findViewById(R.id.place_title);
        // Header text is the book name looked up by the place's B1 value, followed by the place's
        // version string.
        tv.setText(Books.get(place.getB1()).getBook() + " " + place.makeVersion());
        // One listener serves both the header and the verse block: either opens the Dialog
        // activity with the current place as the "Place" extra.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), Dialog.class);
                myIntent.putExtra("Place", place);
                startActivity(myIntent);
            }
        };
        tv.setOnClickListener(l);

        // The helper is opened before reading and closed only after every verse line has been
        // turned into a view.
        SqlLiteDbHelper dbHelper = new SqlLiteDbHelper(getActivity());
        dbHelper.openDataBase();
        ArrayList<String> res = dbHelper.Get_Bible(place);


        LinearLayout bible_text = (LinearLayout) getView().findViewById(R.id.place_text);

        bible_text.setOnClickListener(l);
        // Keep only the first and last lines, with "..." between them
        if (res.size() > 2) {
            // Example: five lines a..e → the sublist from index 1 to 3 is cleared, giving [a, e],
            // then "..." is inserted at index 1, giving [a, ..., e]. Two lines or fewer are kept
            // unchanged.
            res.subList(1, res.size()-1).clear();
            res.add(1, "...");
        }

        for (int i = 0; i < res.size(); i++) {
            TextView bible_v = new TextView(getActivity());
            bible_v.setText(res.get(i));
            if (res.get(i).equals("...")) {
                // Only the ellipsis line gets 6 px of bottom padding, separating it from the last
                // line.
                bible_v.setPadding(0,0,0,6);
            }
            bible_text.addView(bible_v);
        }
        dbHelper.close();


        // Downloads when the device is online and the place's version is either 0 or differs from
        // the one stored for it in Utils.db. Offline or up to date, the cached comments are loaded
        // into comments instead and then built.
        if (Interface.isInternet() && (place.getVer() == 0 || place.getVer() != Utils.db.getVerComment(place))) {
            getComments();
        } else {
            new MyTask(MainActivity.TAG1, null, new DownloadDataTask.CallBackListener() {
                @Override
                public void callback(String result) {
                    Utils.db.getComment(place, comments);
                    buildAll();
                }
            }).startOne("");
        }

    }

    /**
     * Requests commentApiUrl plus the place's URL and, in the callback, fills comments from the
     * JSON reply before calling buildAll.
     */
    public void getComments() {
        DownloadDataTask task = new DownloadDataTask(MainActivity.TAG1);
        DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    Gson gson = new Gson();

                    Type typeOfHashMap = new TypeToken<Map<String, Comment>>() {
                    }.getType();

                    // "comments" maps comment id to Comment, deserialized by Gson through the map
                    // type token.
                    comments.setComments(gson.fromJson(jo.getJSONObject("comments").toString(), typeOfHashMap));
                    gt = new JSONObject(jo.getJSONObject("gt").toString());
                    Iterator<String> iter = gt.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Each key in "gt" is taken to be a comment id present in "comments".
                        // Array "1" gives that comment's groups, "2" its topics and "3" its
                        // fathers.
                        if (gt.getJSONObject(key).has("1")) comments.get(key).setGroups(Utils.JSONArrayToListArray(gt.getJSONObject(key).getJSONArray("1")));
                        if (gt.getJSONObject(key).has("2")) comments.get(key).setTopics(Utils.JSONArrayToListArray(gt.getJSONObject(key).getJSONArray("2")));
                        if (gt.getJSONObject(key).has("3")) comments.get(key).setFathers(Utils.JSONArrayToListArray(gt.getJSONObject(key).getJSONArray("3")));
                    }

                    JSONObject jo1 = new JSONObject(jo.getJSONObject("list1").toString());
                    Type typeOfLists = new TypeToken<Map<String, ArrayList<String>>>() { }.getType();
                    // Each of the three lists maps a key to a list of comment ids. A list missing
                    // from "list1" is cleared, so nothing from an earlier state is built for it.
                    if (jo1.has("1")) comments.setList1(gson.fromJson(jo1.getJSONObject("1").toString(), typeOfLists)); else comments.list1Clear();
                    if (jo1.has("2")) comments.setList2(gson.fromJson(jo1.getJSONObject("2").toString(), typeOfLists)); else comments.list2Clear();
                    if (jo1.has("3")) comments.setList3(gson.fromJson(jo1.getJSONObject("3").toString(), typeOfLists)); else comments.list3Clear();
                    buildAll();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        task.set_onPostExecuteCallback(callBackListener);
        task.startOne(Config.commentApiUrl + place.getUrl());
    }

    private void buildAll() {
        // Nothing is built once the user has left the screen; opening the place again reloads it.
        if (getView() == null) return;
        // The place's father comes first, if the reply still has a comment of his here.
        if   (place.getFather() > 0 && comments.getList3().get(String.valueOf(place.getFather())) != null)    buildFather(String.valueOf(place.getFather()));
        // Groups come before the remaining fathers; buildFathers skips the father already built
        // above.
        buildGroups();
        buildFathers();

        showToggleIfOne();
    }

    /**
     * Opens the section when exactly one toggle was built, and shows the need-internet notice when
     * nothing at all was added.
     */
    private void showToggleIfOne() {
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.comments_list);
        int cnt = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ToggleButton) {
                cnt++;
            }
        }
        // The build methods add each toggle before its layout, so when the container starts empty
        // the first toggle added is child 0.
        if (cnt == 1) {
            ((ToggleButton) container.getChildAt(0)).setChecked(true);
        }
        if (container.getChildCount() <= 0) {
            getView().findViewById(R.id.comment_need_internet).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.comment_need_internet).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the section for one group key from list1, using only the first comment id of that
     * key.
     */
    private void buildGroup(final String group) {
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.comments_list);
        final Comment comment = comments.get(comments.getList1().get(group).get(0));
        // Toggle width is 85% of the screen width; e.g. 1080 px wide gives 1080 * 85 / 100 = 918
        // px.
        int width = getResources().getDisplayMetrics().widthPixels * 85 / 100;

        // A place group of 0 shows every group; otherwise only the matching group gets views,
        // while the comment is still cached below.
        if (place.getGroup() == 0 || Integer.parseInt(group) == place.getGroup()) {
            // Tag is "<group>-<first comment id>", e.g. "7-1234"; the hidden layout uses
            // "vw-7-1234" so the listener can find it.
            final String tag = group + "-" + comments.getList1().get(group).get(0);
            ToggleButton tb = new ToggleButton(getActivity());
            tb.setBackgroundColor(0);
            tb.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            tb.setGravity(Gravity.LEFT);
            tb.setText(Groups.get(group).getName());
            tb.setTextOff(Groups.get(group).getName());
            tb.setTextColor(Interface.getColor(R.color.colorGroupBold));
            tb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.commentGroupBold));
            tb.setTypeface(null, Typeface.BOLD);
            tb.setTextOn(Groups.get(group).getName());
            tb.setTag(tag);
            tb.setBackgroundResource(R.drawable.toggle_selector);

            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setTag("vw-"+tag);
            ll.setVisibility(View.GONE);
            FlowLayout fl = new FlowLayout(getActivity());
            // Each topic id of the comment becomes a label in a wrapping FlowLayout at the top of
            // the section.
            for (int i = 0; i < comment.getTopics().size(); i++) {
                final String topic = comment.getTopics().get(i);
                TextView tv_topic = new TextView(getActivity());
                tv_topic.setTextColor(Interface.getColor(R.color.colorTag));
                tv_topic.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.commentTag));
                tv_topic.setPadding(20, 5, 20, 5);
                tv_topic.setText(Tags.get(topic).getName());
                fl.addView(tv_topic);
            }

            if  (comment.getCtext().contains("См. комментарий на " )) {

            }

            // The section starts GONE; checking shows it and unchecking hides it again, looking it
            // up by tag across the fragment's view.
            tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    getView().findViewWithTag("vw-" + compoundButton.getTag()).setVisibility(b ? View.VISIBLE : View.GONE);
                }
            });

            TextView date = new TextView(getActivity());
            date.setText(comment.getDate());
            date.setGravity(Gravity.RIGHT);
            date.setPadding(0, 0, 10, 0);
            date.setTextColor(Interface.getColor(R.color.colorText75));

            ll.addView(fl);
            // A comment that only refers to another place is shown as plain text that opens the
            // target, instead of as HTML.
            if  (comment.getCtext().contains("См. комментарий на " ) || comment.getCtext().contains("См. комментарий к ")) {

                TextView subcomm = new TextView(getActivity());
                // Example: "<b>x</b>&nbsp;y" becomes " x  y" once tags and the two entities are
                // replaced by spaces.
                String text = comment.getCtext();
                text = text.replaceAll("<(.*?)\\>", " ");//Remove HTML tags
                text = text.replaceAll("<(.*?)\\\n", " ");//Remove tags cut off by a line break
                text = text.replaceFirst("(.*?)\\>", " ");//Remove leading text up to the first '>'
                text = text.replaceAll("&nbsp;", " ");//Replace entities
                text = text.replaceAll("&amp;", " ");//with spaces
                subcomm.setText(text);
                subcomm.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_launch_black_18dp, 0);
                subcomm.setPadding(0, 0, 10, 0);

                subcomm.setTextColor(Interface.getColor(R.color.colorText75));
                subcomm.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                subcomm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String place_text;
                        if (comment.getCtext().contains("См. комментарий на ")) {
                            // The offsets 19 and 18 equal the lengths of the two marker phrases,
                            // so the substring starts right after the marker and holds the
                            // reference text passed to Utils.getGotoPlace.
                            place_text = comment.getCtext().substring(comment.getCtext().indexOf("См. комментарий на ") + 19);
                        } else if  (comment.getCtext().contains("См. комментарий к ")){
                            place_text = comment.getCtext().substring(comment.getCtext().indexOf("См. комментарий к ") + 18);
                        } else return;
                        Place gotoPlace = Utils.getGotoPlace(place_text);
                        // A reference that yields null does nothing on click.
                        if (gotoPlace != null) {
                            // The target place carries this section's group number before being
                            // sent to SubComment as the "Place" extra.
                            gotoPlace.setGroup(Integer.parseInt(group));
                            Intent myIntent = new Intent(getActivity(), SubComment.class);
                            myIntent.putExtra("Place", gotoPlace);
                            startActivity(myIntent);
                        }
                    }
                });
                ll.addView(subcomm);
            } else {
                // Full comments are rendered as HTML by the shared Interface helper.
                ll.addView(Interface.buildWebViewForComment(getActivity(), comment.getCtext()));
            }

            // The author line is added only when the author is non-empty; the date always goes
            // last.
            if (!comment.getAuthor().isEmpty()) {
                TextView author = new TextView(getActivity());
                author.setText(comment.getAuthor());
                author.setGravity(Gravity.RIGHT);
                author.setPadding(0, 0, 10, 0);
                author.setTextColor(Interface.getColor(R.color.colorText75));
                ll.addView(author);
            }

            ll.addView(date);

            container.addView(tb);
            container.addView(ll);
            // Checked only after both views are in the container, since the listener finds the
            // layout through getView() and would not find it earlier.
            if (place.getGroup() > 0 && Integer.parseInt(group) == place.getGroup()) {
                tb.setChecked(true);
            }
        }
        // Cached for every group key, including ones filtered out above, so the offline path in
        // initAll sees the whole reply.
        Utils.db.addComment(comment);
        Utils.db.addGt(comment);
    }

    /**
     * Group keys are built in order of group name, compared case-insensitively.
     */
    private void buildGroups() {
        if (comments.getList1() != null) {
            List<String> sort = new ArrayList<>(comments.getList1().keySet());
            Collections.sort(sort, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    return Groups.get(o1).getName().compareToIgnoreCase(Groups.get(o2).getName());
                }
            });
            for (final String group : sort) {
                buildGroup(group);
            }
        }
    }

    private void buildTag() {
        if (comments.getList2() != null) {
            List<String> sort = new ArrayList<>(comments.getList2().keySet());
            Collections.sort(sort, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    return Tags.get(o1).getName().compareToIgnoreCase(Tags.get(o2).getName());
                }
            });
            LinearLayout container = (LinearLayout) getView().findViewById(R.id.comments_list);
            for (final String tag: sort) {
                final Comment comment = comments.get(comments.getList2().get(tag).get(0));

                if (place.getGroup() == 0 || Integer.parseInt(tag) == place.getGroup()) {
                    final String button_tag = tag + "-" + comments.getList2().get(tag).get(0);
                    ToggleButton tb = new ToggleButton(getActivity());
                    tb.setBackgroundColor(0);
                    tb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tb.setText(Tags.get(tag).getName());
                    tb.setTextOff(Tags.get(tag).getName());
                    tb.setTextColor(getResources().getColor(R.color.colorTagBold));
                    tb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.commentGroupBold));
                    tb.setTypeface(null, Typeface.BOLD);
                    tb.setTextOn(Tags.get(tag).getName());
                    tb.setPadding(5, 5, 5, 5);
                    tb.setTag(button_tag);
                    tb.setBackgroundResource(R.drawable.toggle_selector);

                    LinearLayout ll = new LinearLayout(getActivity());
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setTag("vw-"+button_tag);
                    ll.setVisibility(View.GONE);
                    FlowLayout fl = new FlowLayout(getActivity());

                    if (comment.getGroups() != null) {
                        for (int i = 0; i < comment.getGroups().size(); i++) {
                            final String group = comment.getGroups().get(i);
                            TextView tv_topic = new TextView(getActivity());
                            tv_topic.setTextColor(Interface.getColor(R.color.colorGroup));
                            tv_topic.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.commentTag));
                            tv_topic.setPadding(20, 5, 20, 5);
                            tv_topic.setText(Groups.get(group).getName());
                            fl.addView(tv_topic);
                        }
                    }

                    WebView wv = new WebView(getActivity());
                    WebSettings webSettings = wv.getSettings();
                    webSettings.setDefaultFontSize(14);
                    wv.setBackgroundColor(Color.parseColor("#fffafafa"));
                    wv.loadDataWithBaseURL("file:///android_asset/", comment.getCtext(), "text/html", "utf-8", null);
                    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webSettings.setAppCacheEnabled(false);
                    webSettings.setBlockNetworkImage(true);
                    webSettings.setLoadsImagesAutomatically(true);
                    webSettings.setGeolocationEnabled(false);
                    webSettings.setNeedInitialFocus(false);
                    webSettings.setSaveFormData(false);

                    tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            getView().findViewWithTag("vw-" + compoundButton.getTag()).setVisibility(b ? View.VISIBLE : View.GONE);
                        }
                    });
                    ll.addView(fl);
                    ll.addView(wv);
                    container.addView(tb);
                    container.addView(ll);
                }
                Utils.db.addComment(comment);
                Utils.db.addGt(comment);
            }
        }
    }

    /**
     * Builds the section for one father key from list3 in the same toggle-plus-hidden-layout form,
     * showing the first comment as HTML.
     */
    private void buildFather(final String father) {
        int width = getResources().getDisplayMetrics().widthPixels * 85 / 100;
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.comments_list);
        final Comment comment = comments.get(comments.getList3().get(father).get(0));
        final String tag = father + "-" + comments.getList3().get(father).get(0);
        ToggleButton tb = new ToggleButton(getActivity());
        tb.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        tb.setGravity(Gravity.LEFT);
        tb.setText(Fathers.get(father).getName());
        tb.setTextOff(Fathers.get(father).getName());
        tb.setTextOn(Fathers.get(father).getName());
        tb.setTag(tag);
        tb.setTypeface(null, Typeface.BOLD);
        tb.setTextColor(Interface.getColor(R.color.colorFatherBold));
        tb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.commentFatherBold));
        tb.setBackgroundResource(R.drawable.toggle_selector);
        LinearLayout ll = new LinearLayout(getActivity());
        // The hidden layout fills the container width while its height follows the web view.
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WebView wv = new WebView(getActivity());
        WebSettings webSettings = wv.getSettings();
        webSettings.setDefaultFontSize(14);
        wv.setBackgroundColor(Color.parseColor("#fffafafa"));
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        // Network images are blocked while other images still load automatically, and relative
        // references in the HTML resolve against the app's assets through the base URL below.
        webSettings.setBlockNetworkImage(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSaveFormData(false);
        ll.setVisibility(View.GONE);
        ll.setTag("vw-"+tag);
        wv.loadDataWithBaseURL("file:///android_asset/", comment.getCtext(), "text/html", "utf-8", null);
        tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getView().findViewWithTag("vw-" + compoundButton.getTag()).setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        container.addView(tb);
        ll.addView(wv);
        container.addView(ll);
        // The place's own father opens at once; buildAll calls this for him before the other
        // fathers.
        if (place.getFather() > 0 && Integer.parseInt(father) == place.getFather()) {
            tb.setChecked(true);
        }
        // As in buildGroup, the comment and its group, topic and father ids are stored for offline
        // use.
        Utils.db.addComment(comment);
        Utils.db.addGt(comment);
    }

    /**
     * Fathers are built in order of name, compared case-insensitively.
     */
    private void buildFathers() {
        if (comments.getList3() != null) {
            List<String> sort = new ArrayList<>(comments.getList3().keySet());
            Collections.sort(sort, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    return Fathers.get(o1).getName().compareToIgnoreCase(Fathers.get(o2).getName());
                }
            });
            for (final String father : sort) {
                // The place's own father was already built first in buildAll()
                if (place.getFather() > 0 && Integer.parseInt(father) == place.getFather()) {
                    continue;
                }
                buildFather(father);
            }
        }
    }

}
