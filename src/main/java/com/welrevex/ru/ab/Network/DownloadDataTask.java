/*
 * Fetches one URL with an HTTP GET on an AsyncTask worker thread and returns the whole body as one
 * string, or "" on any failure. Callers register optional callbacks and then start the task. The
 * doInBackground callback runs on the worker thread, and the onPostExecute callback runs on the UI
 * thread afterwards. A non-cancelable progress dialog is shown in between when an activity is
 * current and showing is enabled.
 */
package com.welrevex.ru.ab.Network;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.welrevex.ru.ab.Interface;
import com.welrevex.ru.ab.Utils.HidingUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;

public class DownloadDataTask extends AsyncTask<String, Integer, String> {
    private ProgressDialog dialog;
    /**
     * Defaults to true, so the one-argument constructor shows the dialog whenever an activity
     * exists.
     */
    private Boolean show_dialog   = true;
    private String  tag, link;
    CallBackListener doInBackgroundCallback  = null;
    CallBackListener onPostExecuteCallback   = null;

    public DownloadDataTask(String tag) {
        this.tag = tag;

        if (Interface.getCurrentActivity() != null) {
            dialog = new ProgressDialog(Interface.getCurrentActivity());
            dialog.setCancelable(false);
        }

    }

    public DownloadDataTask(String tag, boolean dw) {

        this.show_dialog = dw;
        this.tag = tag;

        if (Interface.getCurrentActivity() != null && show_dialog) {
            dialog = new ProgressDialog(Interface.getCurrentActivity());
            dialog.setCancelable(false);
        }

    }

    public void set_doInBackgroundCallback(CallBackListener listener) {
        doInBackgroundCallback = listener;
    }

    public void set_onPostExecuteCallback(CallBackListener listener) {
        onPostExecuteCallback = listener;
    }

    /**
     * execute uses AsyncTask's default executor, which runs tasks one at a time on current
     * Android. startMany uses the thread pool instead, so its downloads can overlap.
     */
    public void startOne(String... params) {
        this.execute(params);
    }

    public void startMany(String... params) {

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

    }

    private String getResultFromInternet(String link) {
        this.link = link;
        try {
            // The key is appended as the first query parameter, so link must not already carry a
            // query string, or the URL gets a second "?".
            URL url = new URL(link+"?key="+HidingUtil.getKey());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Output stays off: on Android it would turn this GET into a POST.
            conn.setDoOutput(false);
            int responseCode = conn.getResponseCode();
            Log.d(tag, "responseCode=" + responseCode + " Contentlength=" + conn.getContentLength());
            // getInputStream throws IOException for error status codes, which ends in the catch
            // below and yields "". Lines are joined without separators, so line breaks in the body
            // are lost.
            BufferedReader in    = new BufferedReader( new InputStreamReader(conn.getInputStream()));
            StringBuffer   response = new StringBuffer();
            String         inputLine;
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);
            in.close();
            return response.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  "";
    }

    @Override
    protected String doInBackground(String... params) {
        String result;
        Log.d(tag, "doInBackground started="+Arrays.toString(params));
        result = getResultFromInternet(params[0]);
        // Runs on the worker thread before onPostExecute, so this callback must not touch views.
        // A failed download ("") is not handed on, so it is never parsed or cached as data.
        if (doInBackgroundCallback != null && !result.isEmpty()) doInBackgroundCallback.callback(result);
        Log.d(tag, "doInBackground finished result="+result.length());
        return result;
    }

    @Override
    protected void onPreExecute() {
        if (dialog != null && show_dialog) {
            dialog.setMessage("Идет загрузка данных");
            dialog.show();
        }
        super.onPreExecute();
        Log.d(tag, "onPreExecute="+link);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Unlike the background callback, this one also receives "" on failure, and it runs before
        // the dialog is dismissed.
        if (onPostExecuteCallback != null) onPostExecuteCallback.callback(result);
        if (show_dialog && dialog!= null && dialog.isShowing()) dialog.dismiss();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.d(tag, "onProgressUpdate "+Arrays.toString(values));
        super.onProgressUpdate(values);
    }

    public interface CallBackListener {
        void callback(String result);
    }


}
