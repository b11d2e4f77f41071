/*
 * Loads and holds, in static state, a map from decimal-string id to Tag, parsed by Gson from a
 * JSON object. When Updater.needUpdateThisTag() is true and Interface reports internet, it
 * downloads from Config.tagsApiUrl; in every other case it parses the cached file "tags". The
 * callback parses the text, writes it to that file, and calls Updater.updateThisTag() only after
 * both steps. get reads the map directly, so init must come first.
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

public class Tags
{
    private static String fileName="tags";
    public static Map<String, Tag> tags;
    public static DownloadDataTask download;

    public static int initSuccess()
    {
        return tags==null?-1:tags.size();
    }
    public static Tag get(String id)
    {
        return tags.get(id);
    }
    public static Tag get(int id)
    {
        // get(4) looks up the key "4".
        return tags.get(Integer.toString(id));
    }



    public static void init()
    {
        if(Updater.needUpdateThisTag() && Interface.isInternet()){
            download = new DownloadDataTask(MainActivity.TAG1);

            DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener(){
                @Override public void callback(String result)
                {
                    importFromString(result);
                    Files.writeToFile(result,fileName);
                    Updater.updateThisTag();
                }
            };

            download.set_doInBackgroundCallback(callBackListener);
            download.startOne(Config.tagsApiUrl);

            try
            {
                // Exceptions from get() are printed only, so init returns normally.
                download.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        else
        {
            importFromString(Files.getString(fileName));
        }
    }

    private static void importFromString(String result)
    {
        Gson gson = new Gson();
        Type typeOfHashMap = new TypeToken<Map<String, Tag>>() { }.getType();
        // Replaces the whole map; null input leaves it null, so initSuccess gives -1.
        tags= gson.fromJson(result, typeOfHashMap);
    }
}
