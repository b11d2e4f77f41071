/*
 * Loads and holds, in static state, a map from decimal-string id to Father, parsed by Gson from a
 * JSON object. init downloads from Config.fathersApiUrl only when Updater.needUpdateThisFather()
 * and Interface.isInternet() are both true; otherwise it parses the cached file "fathers". After a
 * download, the callback parses the text, saves it to that file and calls
 * Updater.updateThisFather() last. get dereferences the map, so init must run before it.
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

public class Fathers
{

    private static String fileName="fathers";
    public static Map<String, Father> fathers;
    public static DownloadDataTask download;

    public static int initSuccess()
    {
        return fathers==null?-1:fathers.size();
    }
    public static Father get(String id)
    {
        return fathers.get(id);
    }
    public static Father get(int id)
    {
        return fathers.get(Integer.toString(id));
    }



    public static void init()
    {
        if(Updater.needUpdateThisFather() && Interface.isInternet()){
            download = new DownloadDataTask(MainActivity.TAG1);

            DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener(){
                @Override public void callback(String result)
                {
                    importFromString(result);
                    Files.writeToFile(result,fileName);
                    Updater.updateThisFather();
                }
            };

            download.set_doInBackgroundCallback(callBackListener);
            download.startOne(Config.fathersApiUrl);

            try
            {
                // An InterruptedException or ExecutionException from get() is only printed;
                // fathers keeps its old value if the callback never ran.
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
        Type typeOfHashMap = new TypeToken<Map<String, Father>>() { }.getType();
        // Replaces the whole map; Gson returns null for null input, and initSuccess reports that
        // as -1.
        fathers= gson.fromJson(result, typeOfHashMap);
    }
}
