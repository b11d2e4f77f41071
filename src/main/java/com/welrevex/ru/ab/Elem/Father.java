package com.welrevex.ru.ab.Elem;

/**
 * Filled by Gson in Fathers by field name, like Group.
 */
public class Father {
    private int _id;
    private String name;

    public String getName() {
        return name;
    }
}
