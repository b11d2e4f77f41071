package com.welrevex.ru.ab;

public class Config {
    public static final String booksApiUrl = "http://comments.example/api/books";
    public static final String tagGroupApiUrl = "http://comments.example/api/tags/groups";
    public static final String fathersApiUrl = "http://comments.example/api/fathers";
    public static final String fatherVerseApiUrl = "http://comments.example/api/fathers/verse";
    public static final String bibleVerseApiUrl = "http://comments.example/api/versus2";
    public static final String last15ApiUrl = "http://comments.example/api/last25";
    public static final String lastidApiUrl = "http://comments.example/api/lastid";
    public static final String searchApiUrl = "http://comments.example/api/search/";
    public static final String commentApiUrl = "http://comments.example/api/place/";
    public static final String groupsApiUrl = "http://comments.example/api/groups";
    public static final String tagsApiUrl = "http://comments.example/api/tags";
    public static final String groupTagApiUrl = "http://comments.example/api/groups/tags";

}
