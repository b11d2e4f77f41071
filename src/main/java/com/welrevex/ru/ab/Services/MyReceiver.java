/*
 * Polls a server every two hours and notifies the user when its latest ids change. After boot,
 * onReceive schedules a repeating alarm that broadcasts back to this receiver with the extra
 * ACTION=alarm. Each alarm downloads the lastid JSON and compares its "upd" and "max" fields with
 * the previous response cached in the "lastid" file. A notification is raised when either field
 * differs and the app is not running. Scheduling, cancelling and checking all build the
 * PendingIntent with request code 2, so they refer to the same alarm.
 */
package com.welrevex.ru.ab.Services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welrevex.ru.ab.Config;
import com.welrevex.ru.ab.Files;
import com.welrevex.ru.ab.Interface;
import com.welrevex.ru.ab.MainActivity;
import com.welrevex.ru.ab.Network.DownloadDataTask;
import com.welrevex.ru.ab.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 1;
    private static String fileName = "lastid";
    final String LOG_TAG = MainActivity.TAG1+"-bcast";
    /**
     * Seconds between alarms: 2*60*60 = 7200, passed to setRepeating as 7,200,000 ms.
     */
    private int interval = 2*60*60;
    public static boolean repeating = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Interface.getCurrentContext() == null) Interface.setCurrentContext(context);
        intent.getExtras();

        Log.d(LOG_TAG, "onReceive=" + intent.getAction() +
                " ACTION=" + intent.getStringExtra("ACTION") +
                " repeating="+repeating);

        checkAlarm(context);

        // A broadcast that is neither boot completion nor the alarm extra only logs and checks the
        // alarm.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d(LOG_TAG, "onReceive = start scheduleAlarms");
            scheduleAlarms(context);

        } else if (intent.hasExtra("ACTION") && intent.getStringExtra("ACTION").equals("alarm")) {
            Log.d(LOG_TAG, "onReceive = start updater");

            isNewComment(context);

        }

    }


    // Планирование запуска
    public void scheduleAlarms(Context context) {

        Log.d(LOG_TAG, "scheduleAlarms()");
        repeating = true;

        // Получаем объект Calendar
        Calendar cal = Calendar.getInstance();

        // создаём Intent для вызова BroadcastReceiver


        Intent intent = new Intent(context, MyReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putString("ACTION", "alarm");
        intent.putExtras(bundle);

        // FLAG_UPDATE_CURRENT keeps a single PendingIntent and refreshes its extras, and
        // setRepeating with an equal PendingIntent replaces the earlier alarm. The start time is
        // now, so the first broadcast comes at once.
        PendingIntent sender = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Получаем AlarmManager
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // устанавливаем периодический запуск
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), interval * 1000, sender);

    }

    public void CancelAlarm(Context context)

    {

        Log.d(MainActivity.TAG1, "cancel Alarm=");
        Intent intent = new Intent(context, MyReceiver.class);

        // PendingIntent matching ignores extras, so this plain intent with request code 2 finds
        // the one built in scheduleAlarms.
        PendingIntent sender = PendingIntent.getBroadcast(context,

                2, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(sender);

    }

    private void checkAlarm(Context context) {

        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so the result only
        // tells whether the alarm's PendingIntent exists.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 2, new Intent(context, MyReceiver.class),

                PendingIntent.FLAG_NO_CREATE) != null);

        Log.d(LOG_TAG, "check Alarm=" + alarmUp);
    }

    private void showNotification(Context context, boolean add, boolean upd) {

        if (!MainActivity.app_is_run) {

            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of stacking a
            // new one.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);


            // add selects the text: notification_add when "max" changed, otherwise
            // notification_upd.
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(context.getResources().getString(R.string.notification_title))
                    .setStyle(new Notification.BigTextStyle().bigText(context.getResources().getString(add ? R.string.notification_add : R.string.notification_upd)))
                    .setSmallIcon(R.drawable.bible_new_64_t)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .addAction(android.R.drawable.ic_menu_info_details,
                            "Посмотреть", contentIntent);


            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;



            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed NOTIFICATION_ID makes each new notice replace the previous one.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }

    }
    private void isNewComment(final Context context){

        if (Interface.isInternet(context)) {
            // false leaves the task without a progress dialog, because a receiver has no activity
            // to show it in.
            DownloadDataTask download = new DownloadDataTask(LOG_TAG, false);
            DownloadDataTask.CallBackListener callBackListener = new DownloadDataTask.CallBackListener() {
                @Override
                public void callback(String result) {
                    try {
                        // Runs on the download worker thread. The new response is saved before the
                        // comparison, so the next alarm compares against this one.
                        JSONObject json1 = new JSONObject(Files.readFromFile(fileName));
                        Files.writeToFile(result, fileName);
                        JSONObject json2 = new JSONObject(result);
                        if (json1.getString("upd").equals(json2.getString("upd"))
                                && json1.getString("max").equals(json2.getString("max"))) {
                            Log.d(LOG_TAG, "isNewComment not new comment");
                        } else {
                            Log.d(LOG_TAG, "isNewComment exist new comment");
                            // For example, previous {"upd":"5","max":"10"} and new
                            // {"upd":"5","max":"11"} give add true.
                            showNotification(context,
                                    !json1.getString("max").equals(json2.getString("max")),
                                    !json1.getString("upd").equals(json2.getString("upd")));
                        }
                    } catch (JSONException e) {
                        // If the previous file is not valid JSON, as on a first run, the new
                        // response is still stored so the next alarm can compare against it, and
                        // no notification is shown.
                        Files.writeToFile(result, fileName);
                        e.printStackTrace();
                    }
                }
            };
            download.set_doInBackgroundCallback(callBackListener);
            download.startOne(Config.lastidApiUrl);
        }
    }

}
