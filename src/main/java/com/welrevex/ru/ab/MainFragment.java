/*
 * Shows a list of recent comments, each as a reference title, its Bible text, a right-aligned
 * button and a divider, and hands the clicked entry's Place to the hosting activity's showComment.
 * getNewComments picks the source of the JSON array: a download when the refresh interval from
 * Updater is due and Interface reports internet, or when the cached file is missing; otherwise it
 * reads that file. buildNew turns the string into views, and only a successful download overwrites
 * the cache and restarts the interval. Any failure shows the no-internet view, whose click runs
 * getNewComments again.
 */
package com.welrevex.ru.ab;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevex.ru.ab.Elem.Books;
import com.welrevex.ru.ab.Elem.Place;
import com.welrevex.ru.ab.Elem.Updater;
import com.welrevex.ru.ab.Network.DownloadDataTask;
import com.welrevex.ru.ab.Utils.SqlLiteDbHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MainFragment extends Fragment {

    /**
     * Inflated once and reused for the fragment's lifetime. Later onCreateView calls detach it
     * from its old parent first, because a View can have only one parent and adding it again would
     * throw.
     */
    private View mLayout;
    /**
     * The hosting activity, set in onCreateView. Every clickable row reads its Place back from the
     * clicked view's tag and passes it to showComment.
     */
    onPlaceEventListener listener;

    /**
     * Name handed to Files for the cached JSON of the last good download. Whether this file exists
     * decides if the list can be built without a download.
     */
    private static String fileName = "last";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(MainActivity.TAG1, "MainFragment onCreate");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            // Casting here fails at view creation with a readable message, rather than at the
            // first click on a row.
            listener = (onPlaceEventListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement onPlaceEventListener");
        }
        Log.d(MainActivity.TAG1, "MainFragment onCreateView");
        if (mLayout == null) {
            mLayout = inflater.inflate(R.layout.main_fragment, container, false);
        } else {
            ViewParent parent = mLayout.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(mLayout);
        }
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Interface.selectNone();
        LinearLayout list = (LinearLayout) getView().findViewById(R.id.new_comments_list);

        // The list can already hold rows because mLayout survives view recreation. In that case
        // nothing is reloaded or rebuilt.
        if (list == null || list.getChildCount() <= 0) {
            getNewComments();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void getNewComments() {

        // Example: the cache exists and the interval is not due, so the list is read from the file
        // even when online. The cache exists, the interval is due and the device is offline, so
        // the file is used as well. The cache is missing, so this branch is taken in every case.
        if ((Updater.needUpdateThisLast15() && Interface.isInternet()) || !Files.fileExists(fileName)) {
            if (Interface.isInternet()) {
                DownloadDataTask task = new DownloadDataTask(MainActivity.TAG1);
                DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener() {
                    @Override
                    public void callback(String result) {
                        // A response that built the list replaces the cached file and restarts the
                        // refresh interval, so calls within that interval read the file instead. A
                        // failed load is not kept, and nothing is built once the view is gone.
                        if (getView() != null && buildNew(result)) {
                            Files.writeToFile(result, fileName);
                            Updater.updateThisLast15();
                        }
                    }
                };
                // The callback is registered before startOne, so the downloaded string is
                // delivered to it.
                task.set_onPostExecuteCallback(callBackListener);
                task.startOne(Config.last15ApiUrl);
            }
            else {
                // Offline inside this branch means the file was missing at the check above. It is
                // read only if it has appeared since then.
                if (Files.fileExists(fileName)) {
                    buildNew(Files.getString(fileName));
                }
                else {
                    // The retry listener runs the whole decision again, so it downloads once
                    // connectivity is back.
                    Interface.buildNI((ViewGroup) getView().findViewById(R.id.new_comments_list), new View.OnClickListener() {
                        public void onClick(View v) {
                            getNewComments();
                        }
                    });
                }
            }
        }
        else {
            // Covers both a cache that is still fresh and an offline device that has a cache.
            buildNew(Files.getString(fileName));
        }
    }

    /**
     * Rebuilds the list from a JSON array string and returns whether it did. An empty string shows
     * the no-internet view. Each element adds four children in order: title, text, a right-aligned
     * button and a 1-pixel divider.
     */
    private boolean buildNew(String result) {
        if (result.isEmpty()) {
            Interface.buildNI((ViewGroup) getView().findViewById(R.id.new_comments_list), new View.OnClickListener() {
                public void onClick(View v) {
                    getNewComments();
                }
            });
            // Returning false keeps the download callback from caching an empty response and
            // restarting the interval.
            return false;
        }
        else {
            LinearLayout list = (LinearLayout) getView().findViewById(R.id.new_comments_list);
            // Old rows are cleared so a rebuild replaces the list instead of appending to it.
            if (list.getChildCount() > 0) {
                list.removeAllViews();
            }

            // One database handle serves the whole loop. It is closed on both the success and the
            // parse-failure exits.
            SqlLiteDbHelper dbHelper = new SqlLiteDbHelper(getActivity());
            dbHelper.openDataBase();
            try {
                JSONArray ja = new JSONArray(result);
                // Highest comm_id among elements that carry one, starting at 0. Example: ids 12,
                // 40 and 7 give 40. With no ids, "0" is stored.
                int max_id = 0;
                for (int i=0; i<ja.length(); i++) {
                    if (ja.getJSONObject(i).has("comm_id"))
                        max_id = Math.max(max_id, ja.getJSONObject(i).getInt("comm_id"));
                    Place place = new Place(ja.getJSONObject(i));
                    place.setBible(1);
                    TextView place_tv = new TextView(getActivity());
                    place_tv.setTextColor(Interface.getColor(R.color.colorNew));
                    TextView bible_tv = new TextView(getActivity());
                    // The title is the book name found by getB1, followed by makeVersion.
                    place_tv.setText(Books.get(place.getB1()).getBook() + " " + place.makeVersion());

                    place_tv.setPadding(5, 5, 5, 5);
                    // Storing the Place in each view's tag lets all three click listeners use the
                    // same showComment(v.getTag()) form.
                    place_tv.setTag(place);
                    bible_tv.setPadding(5, 5, 5, 5);
                    bible_tv.setTag(place);
                    bible_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.showComment((Place) v.getTag());
                        }
                    });

                    Button button = new Button(getActivity(), null, R.attr.specialButtonStyle);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Right alignment inside the vertical list. setMargins takes pixels, so there
                    // is an 8-pixel gap on the right and at the bottom.
                    params.gravity = Gravity.RIGHT;
                    params.setMargins(0,0,8,8);
                    button.setLayoutParams(params);
                    button.setTag(place);

                    View view = new View(getActivity());
                    view.setBackgroundColor(Color.parseColor("#1B000000"));
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.showComment((Place) v.getTag());
                        }
                    });
                    place_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.showComment((Place) v.getTag());
                        }
                    });

                    // Only the first string of Get_Bible's result is shown. get(0) throws if the
                    // list comes back empty.
                    ArrayList<String> res = dbHelper.Get_Bible(place);
                    bible_tv.setText(res.get(0));
                    list.addView(place_tv);
                    list.addView(bible_tv);
                    list.addView(button);
                    list.addView(view);
                }
                // Runs only after every element has parsed. A parse failure skips it.
                Updater.updateThisLastComm(String.valueOf(max_id));

            }
            catch (JSONException e) {
                // Closed here because the return below skips the close at the end. Rows added
                // before the bad element stay in the list unless buildNI replaces them.
                dbHelper.close();
                e.printStackTrace();
                Interface.buildNI((ViewGroup) getView().findViewById(R.id.new_comments_list), new View.OnClickListener() {
                    public void onClick(View v) {
                        getNewComments();
                    }
                });
                return false;
            }
            dbHelper.close();
            return true;
        }
    }
}
