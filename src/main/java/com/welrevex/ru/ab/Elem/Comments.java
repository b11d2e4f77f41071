/*
 * Keeps, per instance, a map of Comment objects by string key, three maps from string key to lists
 * of strings, and one Place. The setters store the caller's map itself and the getters return the
 * live maps, so edits through either side change this object's state. clear() empties all four
 * maps but leaves place as it is, while each listNClear empties one list map.
 */
package com.welrevex.ru.ab.Elem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Comments
{
    private Map<String, Comment> comments=new HashMap<String, Comment>();
    private Map<String, ArrayList<String>> list1=new HashMap<String, ArrayList<String>>();
    private Map<String, ArrayList<String>> list2=new HashMap<String, ArrayList<String>>();
    private Map<String, ArrayList<String>> list3=new HashMap<String, ArrayList<String>>();
    private Place place;

    public void clear()
    {
        comments.clear();
        list1.clear();
        list2.clear();
        list3.clear();
    }

    public void list1Clear()
    {
        list1.clear();
    }
    public void list2Clear()
    {
        list2.clear();
    }
    public void list3Clear()
    {
        list3.clear();
    }
    public Map<String, Comment> getComments() {
        return comments;
    }

    public Comment get(String key) {
        return comments.get(key);
    }

    /**
     * A duplicate key replaces the earlier Comment.
     */
    public void put(String key, Comment value) {
        comments.put(key, value);
    }
    public boolean containsKey(String key)
    {
        return comments.containsKey(key);
    }

    /**
     * The caller's map is held as is, so a later clear() empties the caller's map too.
     */
    public void setComments(Map<String, Comment> comments) {
        this.comments = comments;
    }

    public Map<String, ArrayList<String>> getList1() {
        return list1;
    }

    public void setList1(Map<String, ArrayList<String>> list1) {
        this.list1 = list1;

    }

    public Map<String, ArrayList<String>> getList2() {
        return list2;
    }

    public void setList2(Map<String, ArrayList<String>> list2) {
        this.list2 = list2;
    }

    public Map<String, ArrayList<String>> getList3() {
        return list3;
    }

    public void setList3(Map<String, ArrayList<String>> list3) {
        this.list3 = list3;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }
    public Set<String> keySet()
    {
        return comments.keySet();
    }
}
