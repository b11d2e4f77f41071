/*
 * Lists the comments that match a search query, each as a reference title above its Bible text,
 * and passes a clicked row's Place to the hosting activity's showComment. setSearch stores the
 * query, and needUpdate stops startSearch from rebuilding when the query has not changed.
 * startSearch runs from onActivityCreated and can also be called directly. When online it
 * downloads results from the search API, whose response is an object holding a "comm" array.
 * Offline it asks the local database through Utils.db. Both paths clear the list first and set
 * needUpdate to false when they finish.
 */
package com.welrevex.ru.ab;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevex.ru.ab.Elem.Books;
import com.welrevex.ru.ab.Elem.Place;
import com.welrevex.ru.ab.Elem.Updater;
import com.welrevex.ru.ab.Network.DownloadDataTask;
import com.welrevex.ru.ab.Utils.SqlLiteDbHelper;
import com.welrevex.ru.ab.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
    /**
     * Set by setSearch. It is URL-encoded into the search API address online, or passed to
     * searchText offline. It is reset to null when a download finishes after the view is gone.
     */
    String query;
    onPlaceEventListener listener;
    private View mLayout;
    /**
     * Starts true so the first startSearch loads. It is false after a finished load until a
     * different query arrives.
     */
    private boolean needUpdate = true;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(MainActivity.TAG1, "SearchFragment onCreate");
    }

    public void setSearch(String s) {
        // Example: setSearch("love") followed by setSearch("love") sets needUpdate to false, so
        // startSearch does nothing. After the callback has reset query to null, the same "love"
        // counts as new and is loaded again.
        if (query != null && query.equals(s)) {
            needUpdate = false;
        }
        else
            needUpdate = true;
        query = s;
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            listener = (onPlaceEventListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement onPlaceEventListener");
        }
        if (mLayout == null) {
            mLayout = inflater.inflate(R.layout.search_fragment, container, false);
        } else {
            ViewParent parent = mLayout.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(mLayout);
        }
        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(MainActivity.TAG1, "SearchFragment onStart");
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(MainActivity.TAG1, "SearchFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        startSearch();
    }

    @Override
    public void onResume() {
        Log.d(MainActivity.TAG1, "SearchFragment onResume");
        super.onResume();
    }

    public void startSearch() {
        Log.d(MainActivity.TAG1, "SearchFragment startSearch internet=" + Interface.isInternet() + " needUpdate=" + needUpdate);
        if (needUpdate) {
            Interface.selectSearch(query);
            if (Interface.isInternet()) {
                getSearchCommentsFromInternet();
            }
            else {
                getSearchCommentsFromDb();
            }
        }
    }

    private void getSearchCommentsFromDb() {
        // This handle is used only for Get_Bible. The text search itself goes through the shared
        // Utils.db.
        SqlLiteDbHelper dbHelper = new SqlLiteDbHelper(getActivity());
        dbHelper.openDataBase();
        ArrayList<Place> places = Utils.db.searchText(query);
        LinearLayout list = (LinearLayout) getView().findViewById(R.id.search_comments_list);
        // Cleared before the loop, so an empty search result leaves an empty list.
        list.removeAllViews();
        for (int i=0; i<places.size(); i++) {
            Place place = places.get(i);
            place.setBible(1);
            TextView place_tv = new TextView(getActivity());
            place_tv.setTextColor(Interface.getColor(R.color.colorNew));
            TextView bible_tv = new TextView(getActivity());
            place_tv.setText(Books.get(place.getB1()).getBook() + " " + place.makeVersion());


            // Sizes are in sp. The padding puts extra space above the title and below the text,
            // and the bottom_line background under the text separates one result from the next.
            place_tv.setTextSize(14);
            place_tv.setPadding(16, 24, 16, 5);
            place_tv.setTag(place);

            bible_tv.setTag(place);
            bible_tv.setTextSize(12);
            bible_tv.setBackgroundResource(R.drawable.bottom_line);
            bible_tv.setPadding(16, 5, 16, 24);
            bible_tv.setOnClickListener(new View.OnClickListener() {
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

            ArrayList<String> res = dbHelper.Get_Bible(place);
            // Only the first string of Get_Bible's result is shown. get(0) throws if the list is
            // empty.
            bible_tv.setText(res.get(0));

            list.addView(place_tv);
            list.addView(bible_tv);

        }
        dbHelper.close();
        // Set only after the rows are built, so returning with the same query does not search
        // again.
        needUpdate = false;
    }

    private void getSearchCommentsFromInternet() {
        DownloadDataTask task = new DownloadDataTask(MainActivity.TAG1);
        DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener() {
            @Override
            public void callback(String result) {
                // Once the user has left, nothing is shown; the query counts as not loaded, so
                // submitting it again reloads it.
                if (getView() == null) {
                    query = null;
                    return;
                }
                try {
                    // If the response is not a JSON object, the outer catch leaves the current
                    // list unchanged. If it lacks "comm" or holds a bad element, the inner catch
                    // leaves the list cleared or partly filled.
                    JSONObject jo = new JSONObject(result);

                    // заполнение всех найденных комментариев из JSON
                    LinearLayout list = (LinearLayout) getView().findViewById(R.id.search_comments_list);
                    list.removeAllViews();
                    SqlLiteDbHelper dbHelper = new SqlLiteDbHelper(getActivity());
                    dbHelper.openDataBase();
                    try {
                        // The "comm" value is turned back into a string and parsed as an array.
                        JSONArray ja = new JSONArray(jo.get("comm").toString());
                        for (int i=0; i<ja.length(); i++) {
                            Place place = new Place(ja.getJSONObject(i));
                            place.setBible(1);
                            TextView place_tv = new TextView(getActivity());
                            place_tv.setTextColor(Interface.getColor(R.color.colorNew));
                            TextView bible_tv = new TextView(getActivity());
                            place_tv.setText(Books.get(place.getB1()).getBook() + " " + place.makeVersion());

                            place_tv.setPadding(5, 5, 5, 5);
                            place_tv.setTag(place);
                            bible_tv.setPadding(5, 5, 5, 5);
                            bible_tv.setTag(place);
                            bible_tv.setOnClickListener(new View.OnClickListener() {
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

                            ArrayList<String> res = dbHelper.Get_Bible(place);
                            bible_tv.setText(res.get(0));

                            list.addView(place_tv);
                            list.addView(bible_tv);
                        }
                    }
                    catch (JSONException e) {
                        dbHelper.close();
                        e.printStackTrace();
                    }
                    dbHelper.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after both parse failures as well. The same query is not tried again
                // until a different one is set.
                needUpdate = false;
            }
        };
        task.set_onPostExecuteCallback(callBackListener);
        try {
            // The query is URL-encoded as UTF-8 and appended to searchApiUrl. Every Java platform
            // must support UTF-8, so this catch is not expected to run.
            task.startOne(Config.searchApiUrl + URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds new_comments_list from a JSON array string, adding a title and a text row per
     * element and recording the highest comm_id through Updater. An empty string leaves the list
     * untouched.
     */
    private void buildNew1(String result) {
        if (!result.isEmpty()) {
            LinearLayout list = (LinearLayout) getView().findViewById(R.id.new_comments_list);
            if (list.getChildCount() > 0) {
                list.removeAllViews();
            }

            SqlLiteDbHelper dbHelper = new SqlLiteDbHelper(getActivity());
            dbHelper.openDataBase();
            try {
                JSONArray ja = new JSONArray(result);
                int max_id = 0;
                for (int i=0; i<ja.length(); i++) {
                    if (ja.getJSONObject(i).has("comm_id"))
                        max_id = Math.max(max_id, ja.getJSONObject(i).getInt("comm_id"));
                    Place place = new Place(ja.getJSONObject(i));
                    place.setBible(1);
                    TextView place_tv = new TextView(getActivity());
                    place_tv.setTextColor(Interface.getColor(R.color.colorNew));
                    TextView bible_tv = new TextView(getActivity());
                    place_tv.setText(Books.get(place.getB1()).getBook() + " " + place.makeVersion());

                    place_tv.setPadding(5, 5, 5, 5);
                    place_tv.setTag(place);
                    bible_tv.setPadding(5, 5, 5, 5);
                    bible_tv.setTag(place);
                    bible_tv.setOnClickListener(new View.OnClickListener() {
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

                    ArrayList<String> res = dbHelper.Get_Bible(place);
                    bible_tv.setText(res.get(0));

                    list.addView(place_tv);
                    list.addView(bible_tv);

                }
                Updater.updateThisLastComm(String.valueOf(max_id));
            }
            catch (JSONException e) {
                dbHelper.close();
                e.printStackTrace();
            }
            dbHelper.close();
        }
    }


}
