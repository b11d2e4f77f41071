package com.welrevex.ru.ab.Elem;

/**
 * Filled by Gson in Tags by field name, like Group.
 */
public class Tag {
    private int _id;
    private String name;

    public String getName() {
        return name;
    }
}
