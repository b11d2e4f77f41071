/*
 * Static helpers that read and write text in the app's private files directory, taking the Context
 * from Interface.getCurrentActivity() or getCurrentContext(). Flat files are addressed by name
 * through openFileInput and openFileOutput. Files in a subdirectory are addressed by a path built
 * from getFilesDir(), dir and file. Read errors are caught and printed or ignored, so callers get
 * an empty result instead of an exception. The JSON helpers build on getString and saveString,
 * falling back to an empty array or object.
 */
package com.welrevex.ru.ab;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Files{
	/**
	 * getFileStreamPath resolves the name inside the files directory, so the name cannot contain a
	 * path separator.
	 */
	public static boolean fileExists(String file) {
		return Interface.getCurrentActivity ().getFileStreamPath(file).exists();
	}
	public static boolean fileExists(String dir, String file) {
		String path = Interface.getCurrentActivity ().getFilesDir() + File.separator + dir +File.separator+ file;
		return  new File (path).exists();
	}
	/**
	 * Returns only the first line, and "" when the file is missing or reading fails. An existing
	 * empty file yields null, because readLine returns null at end of stream.
	 */
	public static  String getString (String file){
		String line = "";
		try {

			if (Interface.getCurrentActivity ().getFileStreamPath(file).exists()) {
				BufferedReader input = new BufferedReader(new InputStreamReader(Interface.getCurrentActivity ().openFileInput(file)), 8192);
				line = input.readLine();
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return line;
	}

	/**
	 * Adds "\n" after every line, so a file holding "a\nb" with no trailing newline comes back as
	 * "a\nb\n". A missing file or a read error returns "".
	 */
	public static  String getStringFromDir (String dir, String file){
		String path = Interface.getCurrentActivity ().getFilesDir() + File.separator + dir +File.separator+ file;
		File myFile = new File(path);
		try
		{
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null)
			{
				aBuffer += aDataRow + "\n";
			}
			myReader.close();
			return aBuffer;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		return "";
	}
	public static void saveStringToDir(String dir, String file, String string){
		File root = Interface.getCurrentActivity ().getFilesDir();
		// Nothing is written when the files directory is not writable. mkdirs creates the dir
		// subfolder when it is absent.
		if (root.canWrite()) {
			String path = Interface.getCurrentActivity ().getFilesDir() + File.separator + dir +File.separator+ file;
			File savefile = new File (path);
			savefile.getParentFile().mkdirs();
			try {
				// FileWriter truncates the target, so the file holds exactly the given string
				// afterwards.
				FileWriter filewriter = new FileWriter(savefile);
				BufferedWriter out = new BufferedWriter(filewriter);
				out.write(string);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * MODE_PRIVATE replaces any earlier contents. If writing throws, the finally block still
	 * closes the writer, and a second close of an already closed BufferedWriter does nothing.
	 */
	public static void saveString (String file, String string) {
		BufferedWriter writer = null;
		try {
			OutputStream os = Interface.getCurrentActivity ().openFileOutput(file, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(os);
			writer = new BufferedWriter(osw, 8192);
			writer.write(string);
			writer.close();
			osw.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null){
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Uses getCurrentContext instead of the activity, and an IOException is swallowed, so callers
	 * cannot tell whether the write happened.
	 */
	public static void writeToFile(String data, String file) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(Interface.getCurrentContext ().openFileOutput(file, Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		}
		catch (IOException e) {
		}
	}
	/**
	 * Lines are joined with no separator, so "a\nb" reads back as "ab". A missing file returns "".
	 */
	public static String readFromFile(String file) {
		String ret = "";
		try {
			InputStream inputStream = Interface.getCurrentContext ().openFileInput(file);
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return ret;
	}
	public static  void saveJSONObject (String file, JSONObject jso){
		Files.saveString (file, jso.toString());
	}
	public static void saveJSONArray (String file,JSONArray jsa){
		Files.saveString(file, jsa.toString());
	}
	/**
	 * Null, empty or unparsable content all give an empty array. JSONArray.toString() emits one
	 * line, so a saveJSONArray result survives getString's first-line-only read.
	 */
	public static JSONArray getJSONArray (String file){
		String result = Files.getString (file);
		JSONArray array;
		if (result!=null && !result.equals("")) {
			try {
				array = new JSONArray (result);
			} catch (JSONException e) {
				array =  new JSONArray();
			}
		} else {
			array = new JSONArray();
		}
		return array;
	}
	/**
	 * Same fallbacks as getJSONArray: null, empty or unparsable content gives an empty JSONObject.
	 */
	public static JSONObject getJSONObject (String file){
		String result = Files.getString (file);
		JSONObject object;
		if (result!=null && !result.equals("")) {
			try {
				object = new JSONObject (result);
			} catch (JSONException e) {
				object =  new JSONObject();
			}
		} else {
			object = new JSONObject();
		}
		return object;
	}
}
