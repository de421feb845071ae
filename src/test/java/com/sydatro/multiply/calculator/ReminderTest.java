/*
 * Robolectric tests for the daily reminder and for the screens that open a store page. The first
 * test follows the reminder from start to end. Opening the note screen schedules a repeating
 * alarm, and firing that alarm's PendingIntent posts a notification. Tapping the notification
 * opens the AlarmNotification trampoline, which starts SplashActivity with the extras it received.
 * The second test drives PushNotification and SplashActivity with a "LINK" extra that holds a
 * package name, and checks which view intent each one starts.
 */
package com.sydatro.multiply.calculator;

import static com.sydatro.multiply.calculator.StartPathTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theNoteScreenSchedulesTheDailyReminderWhoseTapOpensTheSplash() throws Exception {
        Intent open = new Intent(app, MainActivityDuplicate.class).putExtras(new Bundle());
        Robolectric.buildActivity(MainActivityDuplicate.class, open).setup();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm returns the earliest alarm; the size check below confirms that
        // opening the screen scheduled only this one.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The trigger time is compared with a fresh call, so this holds only if nextScheduledTime
        // returns the same instant on both calls.
        assertEquals(AppHelper.nextScheduledTime().getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Sending the PendingIntent delivers it as the system would, and idling runs the posted
        // work that shows the notification.
        alarm.operation.send();
        idle(100);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(AppHelper.notificationRequestCode);
        assertEquals(AppHelper.shareSubject, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AppHelper.shareMessage, notification.extras.getString(Notification.EXTRA_TEXT));
        // An INDEX of 4 is added to the intent saved behind the tap, to check that the trampoline
        // forwards extras.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent().putExtra("INDEX", 4);
        assertEquals(AlarmNotification.class.getName(), tapped.getComponent().getClassName());

        AlarmNotification trampoline = Robolectric.buildActivity(AlarmNotification.class, tapped).setup().get();
        Intent splash = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash is told it was opened from a notification and receives the forwarded index.
        assertTrue(splash.getBooleanExtra("FROM_NOTIF", false));
        assertEquals(4, splash.getIntExtra("INDEX", 0));

        // cancelAlarm must remove the same alarm, leaving nothing scheduled.
        AppHelper.cancelAlarm(app);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void aLinkOpensTheStoreAppOrElseTheStoreWebPage() {
        Intent link = new Intent().putExtra("LINK", "org.example.app");
        PushNotification push = Robolectric.buildActivity(PushNotification.class, link).setup().get();
        // By default the package name becomes the store app's details link, with the package as
        // its id.
        assertEquals(Uri.parse("market://details?id=org.example.app"), shadowOf(push).getNextStartedActivity().getData());

        // With no store app, the web address opens.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=org.example.app"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        assertEquals(web.getData(), shadowOf(splash).getNextStartedActivity().getData());
        // Checking is turned off again before the splash moves on to ProgressActivity after 4000
        // ms of simulated time.
        shadowOf(app).checkActivities(false);
        idle(4000);
        assertEquals(ProgressActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
