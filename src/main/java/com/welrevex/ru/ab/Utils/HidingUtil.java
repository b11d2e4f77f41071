package com.welrevex.ru.ab.Utils;

/**
 * The key sent with each request: the system property "comments.key", empty when it is not set.
 */
public class HidingUtil {
    public static String getKey() {
        return System.getProperty("comments.key", "");
    }
}
