/*
 * Loads and holds, in static state, a map from decimal-string id to Book, parsed by Gson from a
 * JSON object. init prefers the cached file "books". Only when that file is absent and Interface
 * reports internet does it download from Config.booksApiUrl, parse the text and save it to the
 * file. Once the file exists it is never fetched again, unlike the Fathers, Groups and Tags
 * loaders. get and findByName read the map directly, so init must have filled it first.
 */
package com.welrevex.ru.ab.Elem;

import com.welrevex.ru.ab.Config;
import com.welrevex.ru.ab.Files;
import com.welrevex.ru.ab.Interface;
import com.welrevex.ru.ab.MainActivity;
import com.welrevex.ru.ab.Network.DownloadDataTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class Books
{
    private static String fileName="books";
    private static Map<String, Book> books;
    private static DownloadDataTask download;

    public Books()
    {

    }
    /**
     * -1 means no map was ever parsed; 0 means a parsed but empty map.
     */
    public  static int initSuccess()
    {
        return books==null?-1:books.size();
    }
    public static Book get(String id)
    {
        return books.get(id);
    }
    /**
     * Keys are strings, so get(7) looks up "7".
     */
    public static Book get(int id)
    {
        return books.get(Integer.toString(id));
    }

    /**
     * Returns the first Book, in the map's iteration order, whose comm equals name as given or
     * with every space removed. For example "1 Kings" matches a comm of "1 Kings" or "1Kings";
     * null when nothing matches.
     */
    public static Book findByName(String name)
    {
        Book value = null;
        for (Map.Entry<String, Book> entry : books.entrySet()) {
            if (entry.getValue().getComm().equals(name))
            {
                value = entry.getValue();
                break;
            }
            if (entry.getValue().getComm().equals(name.replace(" ","")))
            {
                value = entry.getValue();
                break;
            }
        }
        return value;
    }

    public static void init()
    {
        if(Files.fileExists(fileName))
        {
            importFromString(Files.getString(fileName));
        }
        else
        if(Interface.isInternet())
        {
            download = new DownloadDataTask(MainActivity.TAG1);
            DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener(){
                @Override public void callback(String result)
                {
                    importFromString(result);
                    Files.writeToFile(result,fileName);
                }
            };

            download.set_doInBackgroundCallback(callBackListener);
            download.startOne(Config.booksApiUrl);

            try
            {
                // An InterruptedException or ExecutionException from get() is only printed, and
                // init then returns with books unchanged if the callback never ran.
                download.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    private static void importFromString(String result)
    {
        Gson gson = new Gson();
        Type typeOfHashMap = new TypeToken<Map<String, Book>>() { }.getType();
        // Replaces the whole map; Gson returns null for null input, which initSuccess then reports
        // as -1.
        books= gson.fromJson(result, typeOfHashMap);
    }
}
