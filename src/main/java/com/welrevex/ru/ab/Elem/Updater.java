/*
 * Tracks server version strings for groups, fathers, tags and bibles, and tells callers which
 * locally stored data sets are stale. init fetches a JSON object of versions, or rereads the
 * cached copy when offline, and importFromString copies its fields into shared static state. Each
 * needUpdateX compares a version kept in its own local file with the current one, and the matching
 * updateX writes the current one into that file, so a caller checks, reloads its data, then
 * records the version.
 */
package com.welrevex.ru.ab.Elem;

import com.welrevex.ru.ab.Config;
import com.welrevex.ru.ab.Files;
import com.welrevex.ru.ab.Interface;
import com.welrevex.ru.ab.MainActivity;
import com.welrevex.ru.ab.Network.DownloadDataTask;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Updater {
	private static DownloadDataTask download;
	/**
	 * Local file that caches the raw version JSON so init can still import it without a network.
	 */
	private static String fileName = "update";

	/**
	 * Sums the four versions parsed as integers: for example group "3", bible "2" and the rest "0"
	 * give 5. The sum is 0 until an import sets a field, and a non-numeric version makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public static int	initSuccess(){

		return Integer.valueOf(this_groups)+Integer.valueOf(this_bibles)
				+Integer.valueOf(this_fathers)+Integer.valueOf(this_tags);
	}


	private static String	fileNameGroups = "this_groups";
	private static String	fileNameFathers = "this_fathers";
	private static String	fileNameTags = "this_tags";
	private static String	fileNameBibles = "this_bibles";
	private static String	fileNameGroupTag = "this_group_tag";
	private static String	fileNameTagGroup = "this_tag_group";
	private static String	fileNameFathersVerse = "this_father_verse";


	private static String	fileNameLast15 = "this_last15";
	private static String	fileNameLastNew = "this_last_new";
	private static String	fileNameLastComm = "this_last_comm";




	private static String this_groups = "0";
	private static String this_fathers = "0";
	private static String this_tags = "0";
	private static String this_bibles = "0";

	private static String this_last15 = "0";
	private static String this_last_new = "0";
	private static String this_last_comm = "0";


	public static void init(){

		if(Interface.isInternet()) {
			download = new DownloadDataTask(MainActivity.TAG1);
			DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener() {
				@Override
				public void callback(String result) {
					// Runs on the download worker thread, and caches the raw response so the
					// offline branch can reuse it later.
					importFromString(result);
					Files.writeToFile(result, fileName);
				}
			};

			download.set_doInBackgroundCallback(callBackListener);

			// get() blocks the calling thread until the download ends, so the versions are
			// imported before init returns. An interrupt or failure is only logged, and the
			// previous values stay.
			download.startOne(Config.initApiUrl);
			try {
				download.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		else{
			// With no network and no cache, every version stays at its initial "0".
			if(Files.fileExists(fileName)) {
				importFromString(Files.getString(fileName));
			}


		}

	}

	public static void updateThisGroup(){
		Files.writeToFile(this_groups, fileNameGroups);
	}

	/**
	 * True whenever the stored string differs from the current version, so after a new import this
	 * reports stale until updateThisGroup records the version.
	 */
	public static boolean needUpdateThisGroup(){
		String ver = Files.getString(fileNameGroups);

		return !ver.equals(this_groups);
	}

	public static void updateThisFather(){
		Files.writeToFile(this_fathers, fileNameFathers);
	}

	public static boolean needUpdateThisFather(){
		String ver = Files.getString(fileNameFathers);

		return !ver.equals(this_fathers);
	}

	public static void updateThisTag(){
		Files.writeToFile(this_tags, fileNameTags);
	}

	public static boolean needUpdateThisTag(){
		String ver = Files.getString(fileNameTags);

		return !ver.equals(this_tags);
	}

	public static void updateThisBible(){
		Files.writeToFile(this_bibles, fileNameBibles);
	}

	public static boolean needUpdateThisBible(){
		String ver = Files.getString(fileNameBibles);

		return !ver.equals(this_bibles);
	}

	public static void updateThisTagGroup(){
		Files.writeToFile(this_bibles, fileNameTagGroup);
	}

	public static boolean needUpdateThisTagGroup(){
		String ver = Files.getString(fileNameTagGroup);

		return !ver.equals(this_bibles);
	}

	public static void updateThisGroupTag(){
		Files.writeToFile(this_bibles, fileNameGroupTag);
	}

	public static boolean needUpdateThisGroupTag(){
		String ver = Files.getString(fileNameGroupTag);

		return !ver.equals(this_bibles);
	}

	public static void updateThisFatherVerse(){
		Files.writeToFile(this_fathers, fileNameFathersVerse);
	}

	public static boolean needUpdateThisFatherVerse(){
		String ver = Files.getString(fileNameFathersVerse);

		return !ver.equals(this_fathers);
	}


	public static void updateThisLast15(){
		Files.writeToFile(this_bibles, fileNameLast15);
	}

	public static boolean needUpdateThisLast15(){
		String date = Files.getString(fileNameLast15);

		return !date.equals(this_bibles);
	}

	public static void updateThisLastNew(){
		Files.writeToFile(this_last_new, fileNameLastNew);
	}

	public static boolean needUpdateThisLastNew(){
		String date = Files.getString(fileNameLastNew);

		return !date.equals(this_last_new);
	}

	/**
	 * Stores the id it is given rather than an imported version, and getUpdateThisLastComm reads
	 * it back.
	 */
	public static void updateThisLastComm(String id){
		Files.writeToFile(id, fileNameLastComm);
	}

	public static String	getUpdateThisLastComm(){
		return Files.getString(fileNameLastComm);
	}


	private static void importFromString(String result){

		// Only keys present in the object overwrite a version, so a partial response keeps the
		// older values for the rest. getString also returns numeric JSON values as text, and a
		// JSONException stops at the failing key while keeping the assignments made before it.
		if(!result.isEmpty()){
			JSONObject jo;

			try {
				jo = new JSONObject(result);

				if (jo.has("group")){
					Updater.this_groups = jo.getString("group");
				}
				if (jo.has("father")){
					Updater.this_fathers = jo.getString("father");
				}
				if (jo.has("tag")){
					Updater.this_tags = jo.getString("tag");
				}
				if (jo.has("bible")){
					Updater.this_bibles = jo.getString("bible");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}



		}



	}

}
