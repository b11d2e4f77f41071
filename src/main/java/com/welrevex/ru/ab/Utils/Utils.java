/*
 * Holds shared helpers: a JSON validity check, a JSONArray-to-strings conversion, a static CommDb
 * handle, and a parser that turns a passage reference in HTML text into a Place. The parser strips
 * markup, tries a verse range and then a single verse, and resolves the book name through
 * Books.findByName.
 */
package com.welrevex.ru.ab.Utils;

import android.text.Html;

import com.welrevex.ru.ab.Elem.Book;
import com.welrevex.ru.ab.Elem.Books;
import com.welrevex.ru.ab.Elem.Place;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Valid means the text parses as a JSON object or, failing that, as a JSON array.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch(JSONException ex) {
            try {
                new JSONArray(test);
            } catch(JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shared comment database handle; nothing in this class assigns it.
     */
    public static CommDb db;

    /**
     * Converts each element with toString. An element that throws is logged and skipped, and a
     * null array gives an empty list.
     */
    public static ArrayList<String> JSONArrayToListArray(JSONArray jsonArray) {
        ArrayList<String> list = new ArrayList<>();

        if (jsonArray != null) {

            int len = jsonArray.length();
            for (int i=0;i<len;i++){
                try {
                    list.add(jsonArray.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Returns null when neither pattern matches the whole text or the book name is unknown.
     */
    @Nullable
    public static Place getGotoPlace(String text) {
        Place place = null;

        String place_text = Html.fromHtml(text).toString();

        // A reference such as "Name. 3:16-18" yields a Place from chapter 3 verse 16 to chapter 3
        // verse 18; the two trailing constructor arguments are zero.
        Pattern p = Pattern.compile("(.*)\\. ([0-9]+):([0-9]+)-([0-9]+)");
        Matcher m = p.matcher(place_text);
        m.find();
        // matches() tests the entire text, independent of the earlier find(), so surrounding words
        // make the parse fail.
        if (m.matches()){
            Book b = Books.findByName(m.group(1));
            if (b != null) place = new Place(
                    b.getId(), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    b.getId(), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(4)),
                    0,0);
        } else {
            // A single verse such as "Name. 3:16" sets start and end to the same chapter and
            // verse.
            p = Pattern.compile("(.*)\\. ([0-9]+):([0-9]+)");
            m = p.matcher(place_text);
            m.find();
            if (m.matches()) {
                Book b = Books.findByName(m.group(1));
                if (b != null) place = new Place(
                        b.getId(), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                        b.getId(), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                        0,0);
            }
        }

        return place;
    }
}
