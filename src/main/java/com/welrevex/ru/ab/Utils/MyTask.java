/*
 * Runs a pair of callbacks through an AsyncTask while a progress dialog covers the current
 * activity. The dialog is shown in onPreExecute, the background callback runs on a worker thread,
 * and the post-execute callback receives the result on the UI thread before the dialog is
 * dismissed. Callbacks come from the constructor or the setters and must be set before the task
 * starts.
 */
package com.welrevex.ru.ab.Utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.welrevex.ru.ab.Interface;
import com.welrevex.ru.ab.Network.DownloadDataTask;

public class MyTask extends AsyncTask<String, Integer, String> {

    private ProgressDialog dialog;
    private String tag;
    private String link;

    /**
     * This callback is invoked on the worker thread, so it must not touch views.
     */
    DownloadDataTask.CallBackListener doInBackgroundCallback = null;
    DownloadDataTask.CallBackListener onPostExecuteCallback = null;


    /**
     * Needs a current activity from Interface at construction. This dialog stays cancelable,
     * unlike the one made by the other constructor.
     */
    public MyTask(String tag) {
        this.tag = tag;
        this.dialog = new ProgressDialog(Interface.getCurrentActivity());
    }

    public MyTask(String tag, DownloadDataTask.CallBackListener doInBackgroundCallback, DownloadDataTask.CallBackListener onPostExecuteCallback) {
        this.tag = tag;
        this.dialog = new ProgressDialog(Interface.getCurrentActivity());
        this.dialog.setCancelable(false);
        // Null arguments are skipped, leaving the field null so that step simply does nothing.
        if (doInBackgroundCallback != null) this.doInBackgroundCallback = doInBackgroundCallback;
        if (onPostExecuteCallback != null) this.onPostExecuteCallback = onPostExecuteCallback;
    }

    public void set_doInBackgroundCallback(DownloadDataTask.CallBackListener callBackListener) {
        this.doInBackgroundCallback = callBackListener;
    }

    public void set_onPostExecuteCallback(DownloadDataTask.CallBackListener callBackListener) {
        this.onPostExecuteCallback = callBackListener;
    }

    /**
     * execute uses AsyncTask's default serial executor; an AsyncTask instance can be started only
     * once, by either method.
     */
    public void startOne(String... params){
        execute(params);
    }

    /**
     * Runs on the shared thread pool, so several tasks can proceed in parallel.
     */
    public void startMany(String... params){
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

    }

    @Override
    protected String doInBackground(String... params) {
        // The params are not read: both callbacks always receive an empty string.
        String result = "";
        if (doInBackgroundCallback != null) doInBackgroundCallback.callback(result);
        return result;

    }

    @Override
    protected void onPreExecute() {
        // Progress Dialog
        dialog.setMessage("Идет загрузка данных");
        // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible for
        // the whole background step.
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The callback runs before the dismiss, so the dialog still covers the screen while it
        // executes.
        if (onPostExecuteCallback != null) onPostExecuteCallback.callback(result);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }


}
