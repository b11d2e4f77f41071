/*
 * Loads and holds, in static state, a map from decimal-string id to Group, parsed by Gson from a
 * JSON object. A download from Config.groupsApiUrl happens only when Updater.needUpdateThisGroup()
 * is true and Interface reports internet; any other case parses the cached file "groups". The
 * download callback parses first, then saves the raw text, and only then calls
 * Updater.updateThisGroup(). get needs init to have filled the map.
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

public class Groups
{
    private static String fileName="groups";
    public static Map<String, Group> groups;
    public static DownloadDataTask download;

    public static int initSuccess()
    {
        return groups==null?-1:groups.size();
    }
    public static Group get(String id)
    {
        return groups.get(id);
    }
    public static Group get(int id)
    {
        // get(12) looks up the key "12", since JSON object keys are strings.
        return groups.get(Integer.toString(id));
    }



    public static void init()
    {
        if(Updater.needUpdateThisGroup() && Interface.isInternet()){
            download = new DownloadDataTask(MainActivity.TAG1);

            DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener(){
                @Override public void callback(String result)
                {
                    importFromString(result);
                    Files.writeToFile(result,fileName);
                    Updater.updateThisGroup();
                }
            };

            download.set_doInBackgroundCallback(callBackListener);
            download.startOne(Config.groupsApiUrl);

            try
            {
                // Failures from get() are printed and swallowed, so init returns either way.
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
        Type typeOfHashMap = new TypeToken<Map<String, Group>>() { }.getType();
        // Replaces the whole map; a null input gives a null map and an initSuccess of -1.
        groups= gson.fromJson(result, typeOfHashMap);
    }
}
