/*
 * Holds one Books entry: an int id and two strings, book and comm. toString joins all three with
 * single spaces, e.g. "5 x y".
 */
package com.welrevex.ru.ab.Elem;

public class Book
{
    private int _id;
    private String book;
    private String comm;

    public Book(int _id, String book, String comm) {
        this._id = _id;
        this.book = book;
        this.comm = comm;
    }

    public int getId() {
        return _id;
    }

    public String getBook() {
        return book;
    }

    public String getComm() {
        return comm;
    }

    @Override
    public String toString() {
        return _id +" "+ book +" "+ comm;
    }
}
