/*
 * Represents one stored comment: seven int position fields, text, source, author, date, version,
 * and lazily built lists of group, topic and father strings. It can be built from plain values or
 * from a database Cursor row. ContentValues() writes exactly the twelve columns the Cursor
 * constructor reads, so a row read and written again keeps those columns. The string getters turn
 * null into an empty string, while the list getters return null until a set or add call provides a
 * list.
 */
package com.welrevex.ru.ab.Elem;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class Comment
{
    private  int id;
    private  int b1;
    private  int ch1;
    private  int v1;
    private  int b2;
    private  int ch2;
    private  int v2;

    private String source;
    private String ctext;
    private String author;
    private String date ;
    private int cnt;
    private int ver;
    private String ts;
    private  ArrayList<String> groups,topics,fathers;

    //
    //  CONSTRUCTOR

    public Comment(int id, int b1, int ch1, int v1, int b2, int ch2, int v2, int cnt, String stext, String source, String author, String ts, String date,int ver) {

        // The stext parameter becomes ctext, which ContentValues() writes to the "comm" column.
        this.id = id;
        this.b1 = b1;
        this.ch1 = ch1;
        this.v1 = v1;
        this.b2 = b2;
        this.ch2 = ch2;
        this.v2 = v2;
        this.cnt = cnt;
        this.ctext = stext;
        this.source = source;
        this.author = author;
        this.ts = ts;
        this.date = date;
        this.ver = ver;
    }

    /**
     * Needs a cursor positioned on a row that has every column named below. cnt and ts are not
     * read, so they stay 0 and null.
     */
    public Comment(Cursor cursor)
    {
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.b1 = cursor.getInt(cursor.getColumnIndex("b1"));
        this.ch1 = cursor.getInt(cursor.getColumnIndex("ch1"));
        this.v1 = cursor.getInt(cursor.getColumnIndex("v1"));
        this.b2 = cursor.getInt(cursor.getColumnIndex("b2"));
        this.ch2 = cursor.getInt(cursor.getColumnIndex("ch2"));
        this.v2 = cursor.getInt(cursor.getColumnIndex("v2"));
        this.ctext = cursor.getString(cursor.getColumnIndex("comm"));
        this.source = cursor.getString(cursor.getColumnIndex("source"));
        this.author = cursor.getString(cursor.getColumnIndex("author"));
        this.date = cursor.getString(cursor.getColumnIndex("date"));
        this.ver = cursor.getInt(cursor.getColumnIndex("ver"));
    }
    //
    //  GETTER
    //
    public String getCtext() { return ctext==null?"":ctext; }
    public String getSource() {
        return source==null?"":source;
    }
    public String getAuthor() {
        return author==null?"":author;
    }
    public String getDate() {
        return date==null?"":date;
    }

    public int getId() { return id; }
    public String getStrId() { return String.valueOf(id);}

    //
    //  To Data
    //

    public ContentValues ContentValues()
    {
        // Keys match the column names the Cursor constructor reads; cnt, ts and the three lists
        // are not stored.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("b1", b1);
        values.put("ch1", ch1);
        values.put("v1", v1);
        values.put("b2", b2);
        values.put("ch2", ch2);
        values.put("v2", v2);
        values.put("comm", ctext);
        values.put("source", source);
        values.put("author", author);
        values.put("date", date);
        values.put("ver", ver);
        return values;
    }

    public void setTopics(ArrayList<String> topics) {
        this.topics = topics;
    }

    public ArrayList<String> getTopics() {
        return topics;
    }
    public ArrayList<String> getFathers() {
        return fathers;
    }

    public void setFathers(ArrayList<String> fathers) {
        this.fathers = fathers;
    }
    public ArrayList<String> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<String> groups) {
        this.groups = groups;
    }
    /**
     * Creates the list on first use, so a Comment with no groups keeps getGroups() null rather
     * than empty. Duplicates are appended as given; addTopic and addFather work the same way.
     */
    public void addGroup(String group)
    {
        if(groups==null)groups=new ArrayList<String>();
        groups.add(group);
    }
    public void addTopic(String topic)
    {
        if(topics==null)topics=new ArrayList<String>();
        topics.add(topic);
    }
    public void addFather(String father)
    {
        if(fathers==null)fathers=new ArrayList<String>();
        fathers.add(father);
    }
    @Override
    public String toString() {
        // Text is cut to its first 20 characters. Math.min keeps substring in range for shorter
        // text, so a 5-character text prints whole, and a null text prints as null.
        return "id=" + id + "b1=" + b1 + " ch1=" + ch1 + " v1=" + v1 + " b2=" + b2 + " ch2=" + ch2 + " v2=" + v2+
                " comm="+(ctext==null?null:ctext.substring(0,Math.min(20,ctext.length())))+" groups="+groups+" topics="+topics+" fathers="+fathers;
    }
}
