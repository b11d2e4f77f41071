/*
 * Holds the comments server's base URL and the endpoint URLs built from it once, when the class is
 * first loaded.
 */
package com.welrevex.ru.ab;

public class Config {
    /**
     * The comments server; the system property "comments.server" points it elsewhere.
     */
    public static final String serverUrl = System.getProperty("comments.server", "http://comments.example/");
    /**
     * Each endpoint is the base URL plus a fixed path. searchApiUrl and commentApiUrl end with "/"
     * so callers append a further path, as getComments does with the place's URL.
     */
    public static final String initApiUrl = serverUrl + "api/init";
    public static final String booksApiUrl = serverUrl + "api/books";
    public static final String tagGroupApiUrl = serverUrl + "api/tags/groups";
    public static final String fathersApiUrl = serverUrl + "api/fathers";
    public static final String fatherVerseApiUrl = serverUrl + "api/fathers/verse";
    public static final String bibleVerseApiUrl = serverUrl + "api/versus2";
    public static final String last15ApiUrl = serverUrl + "api/last25";
    public static final String lastidApiUrl = serverUrl + "api/lastid";
    public static final String searchApiUrl = serverUrl + "api/search/";
    public static final String commentApiUrl = serverUrl + "api/place/";
    public static final String groupsApiUrl = serverUrl + "api/groups";
    public static final String tagsApiUrl = serverUrl + "api/tags";
    public static final String groupTagApiUrl = serverUrl + "api/groups/tags";

}
