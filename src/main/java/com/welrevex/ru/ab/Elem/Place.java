/*
 * Holds a span between two positions, each given by three ints (b1, ch1, v1 and b2, ch2, v2). It
 * also carries cnt, ver and four int labels (group, tag, father, bible) that default to 0. It can
 * be built from plain values, a database Cursor row or an org.json object, and it is Serializable.
 * makeVersion and getUrl turn the span into text, and the setters return this so labels can be
 * chained, as TagFragment does.
 */
package com.welrevex.ru.ab.Elem;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Serializable
{
    int b1;
    int ch1;
    int v1;
    int b2;
    int ch2;
    int v2;
    int cnt;
    int ver;
    int group=0;
    int tag=0;
    int father=0;
    int bible=0;




    public Place(int b1,int ch1,int v1,int b2,int ch2,int v2,int cnt,int ver)
    {
        this.b1 = b1;
        this.ch1 = ch1;
        this.v1 = v1;
        this.b2 = b2;
        this.ch2 = ch2;
        this.v2 = v2;
        this.cnt = cnt;
        this.ver = ver;
    }

    /**
     * The cursor must hold the seven named columns; cnt and the four labels are not read and stay
     * 0.
     */
    public Place(Cursor cursor)
    {
        b1 = cursor.getInt(cursor.getColumnIndex("b1"));
        ch1 = cursor.getInt(cursor.getColumnIndex("ch1"));
        v1 = cursor.getInt(cursor.getColumnIndex("v1"));
        b2 = cursor.getInt(cursor.getColumnIndex("b2"));
        ch2 = cursor.getInt(cursor.getColumnIndex("ch2"));
        v2 = cursor.getInt(cursor.getColumnIndex("v2"));
        ver = cursor.getInt(cursor.getColumnIndex("ver"));
    }
    /**
     * b1 through v2 are required, while cnt and ver are optional. On a JSONException, the fields
     * read so far are kept, the rest stay 0, and the error is only printed.
     */
    public Place(JSONObject jo)
    {
        try
        {
            b1 =jo.getInt("b1");
            ch1 =jo.getInt("ch1");
            v1 =jo.getInt("v1");
            b2 =jo.getInt("b2");
            ch2 =jo.getInt("ch2");
            v2 =jo.getInt("v2");
            if(jo.has("cnt"))cnt=jo.getInt("cnt");
            if(jo.has("ver"))ver=jo.getInt("ver");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        return  "1:"+b1+"-"+ch1+"-"+v1+" 2:"+b2+"-"+ch2+"-"+v2+" cnt="+cnt+" ver="+ver+
                " b"+bible+":g"+group+":t"+tag+":f"+father;
    }

    public String makeVersion()
    {
        // Only ch1, v1, ch2 and v2 are used. 3,16,4,2 gives "3:16-4:2", 3,16,3,18 gives "3:16-18",
        // and 3,16,3,16 gives "3:16".
        String result="";
        if(ch1!=ch2)result=ch1+":"+v1+"-"+ch2+":"+v2;
        else if(v1!=v2) result=ch1+":"+v1+"-"+v2;
        else if(v1==v2) result=ch1+":"+v1;



        return result;
    }

    public int getB1() {
        return b1;
    }

    public int getCh1() {
        return ch1;
    }

    public int getV1() {
        return v1;
    }

    public int getB2() {
        return b2;
    }

    public int getCh2() {
        return ch2;
    }

    public int getV2() {
        return v2;
    }

    public int getCnt() {
        return cnt;
    }

    public int getVer() {
        return ver;
    }
    public String getUrl()
    {
        // E.g. 1,3,16,1,3,18 gives "1/3/16/1/3/18".
        return b1+"/"+ch1+"/"+v1+"/"+b2+"/"+ch2+"/"+v2;
    }

    public Place setGroup(int group) {
        this.group = group;
        return this;
    }

    public Place setTag(int tag) {
        this.tag = tag;
        return this;
    }

    public Place setBible(int bible) {
        this.bible = bible;
        return this;
    }
    public int getGroup() {
        return group;
    }

    public int getTag() {
        return tag;
    }

    public int getBible() {
        return bible;
    }

    public int getFather() {
        return father;
    }

    public Place setFather(int father) {
        this.father = father;
        return this;
    }
}
