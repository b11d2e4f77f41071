/*
 * Holds an int id, a name and an int gdeistina. toString prints them as, e.g., "_id=3; name=x;
 * gdeistina=1".
 */
package com.welrevex.ru.ab.Elem;

public class Group {
    private String name;
    private int _id;

    public Group(int _id, String name, int gdeistina)
    {
        this._id=_id;
        this.name=name;
        this.gdeistina=gdeistina;
    }



    private int gdeistina;

    @Override
    public String toString() {
        return "_id=" + _id + "; name=" + name + "; gdeistina=" + gdeistina;
    }

    public String getName() {
        return name;
    }

    public int get_id() {
        return _id;
    }

    public int getGdeistina() {
        return gdeistina;
    }


}
