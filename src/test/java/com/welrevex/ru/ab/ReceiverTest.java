/*
 * Tests the background check for new comments. boot() sends BOOT_COMPLETED and returns the
 * repeating alarm the receiver scheduled, fire() sends the alarm's PendingIntent and waits for the
 * check, and posted() reads the receiver's notification. A notification appears only when the
 * server has gained a comment since the last check and the app is not running, and starting
 * MainActivity clears it.
 */
package com.welrevex.ru.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welrevex.ru.ab.Services.MyReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class ReceiverTest extends AppTest {
    /**
     * A comment at place 19 1:1-2, in group 2 and topic 4. addComment appends it to the server's
     * data so that the next check finds something new.
     */
    static final String NEW_COMMENT = "{\"id\": 12, \"b1\": 19, \"ch1\": 1, \"v1\": 1, \"b2\": 19, \"ch2\": 1, \"v2\": 2, \"ver\": 1,"
            + " \"groups\": [2], \"topics\": [4], \"ctext\": \"Новое толкование\", \"author\": \"\", \"date\": \"2026-04-01\"}";

    final Application app = RuntimeEnvironment.getApplication();

    /** Sends BOOT_COMPLETED to the app and returns the alarm its receiver scheduled. */
    ScheduledAlarm boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** Fires the alarm and waits for the check it starts in the background. */
    static void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        drain();
    }

    Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MyReceiver.NOTIFICATION_ID);
    }

    @Test
    public void afterBootTheAlarmNotifiesOfNewCommentsAndMainActivityClearsIt() throws Exception {
        ScheduledAlarm alarm = boot();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // 2 × 60 × 60 × 1000 = 7,200,000 ms, so the check repeats every two hours.
        assertEquals(2 * 60 * 60 * 1000, alarm.interval);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("alarm", intent.getStringExtra("ACTION"));

        fire(alarm);
        // The first check only finds the data already there, so it posts nothing; the second check
        // follows the added comment.
        assertNull(posted());
        addComment(NEW_COMMENT);
        fire(alarm);
        Notification notification = posted();
        assertNotNull(notification);
        assertEquals(app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        start();
        // Starting MainActivity the usual way cancels the notification.
        assertNull(posted());
    }

    @Test
    public void nothingNewPostsNoNotification() throws Exception {
        ScheduledAlarm alarm = boot();
        fire(alarm);
        // Two checks with unchanged data must both stay silent.
        fire(alarm);
        assertNull(posted());
    }

    @Test
    public void aRunningAppGetsNoNotification() throws Exception {
        // With MainActivity already started, even a new comment produces no notification.
        start();
        ScheduledAlarm alarm = boot();
        fire(alarm);
        addComment(NEW_COMMENT);
        fire(alarm);
        assertNull(posted());
    }
}
