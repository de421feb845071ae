/*
 * Gathers static helpers and process-wide settings: a network check, opening a store listing, a
 * daily alarm, centered toasts and JSON parsing. The alarm methods work together.
 * scheduleDailyAlarm registers a repeating broadcast to AlarmReceiver that starts at the time
 * nextScheduledTime returns. cancelAlarm rebuilds an identical PendingIntent so the system can
 * match and remove that alarm.
 */
package com.sydatro.multiply.calculator;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import java.util.Calendar;

public class AppHelper {
  public static String appName = "Multiply";
  public static String speechUrlTemplate = "";

  public static String converterAdCountKey = "count2";
  public static String calculatorAdCountKey = "count3";

  public static String startAdCountKey = "count4";
  public static String countKey5 = "count5";

  public static String shareText = "Multiply app\n" + "Download Free Now\n" + "http://play.google.com/store/apps/details?id=com.sydatro.multiply",
      marketUrl = "market://details?id=com.sydatro.multiply",
      playStoreUrl = "http://play.google.com/store/apps/details?id=com.sydatro.multiply",
      pendingTitle = "",
      providerText = "";
  public static String shareMessage = "checkout Multiply app";
  public static String shareSubject = "Multiply app";

  /**
   * Both scheduleDailyAlarm and cancelAlarm use this code, so their PendingIntents have the same
   * request code and target and the cancel finds the scheduled alarm.
   */
  public static int alarmRequestCode = 1010;
  public static int notificationRequestCode = 1212;

  /**
   * These mutable static flags are shared across the whole process. They start false in each new
   * process and are not persisted.
   */
  public static boolean SWITCH = false;
  public static boolean BUTTON = false;
  public static boolean displayCleared = false;
  public static boolean startTapped = false;
  public static String SECRET_TOKEN = "l@ngVag3flA";
  public static String PROTECTED_KEY = "gO3dOi*qYr$";

  public static boolean isNetworkConnected(Context context) {
    final ConnectivityManager connMgr =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing ConnectivityManager is treated like having no active network, so the method
    // returns false instead of throwing.
    final NetworkInfo activeNetwork = connMgr != null ? connMgr.getActiveNetworkInfo() : null;

    return activeNetwork != null && activeNetwork.isConnected();
  }

  public static void openStorePage(Context context, String packageName) {
    String url = "market://details?id=" + packageName;
    String url2 = "http://play.google.com/store/apps/details?id=" + packageName;
    // The market: scheme opens the store app directly. If no activity handles it, the web URL is
    // tried instead, and an ActivityNotFoundException from that second attempt is not caught.
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (ActivityNotFoundException exx) {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url2)));
    }
  }

  public static Calendar nextScheduledTime() {
    Calendar calendar = Calendar.getInstance();
    int timeHour = 8;
    // HOUR is the 12-hour field, so 8 together with AM_PM set to PM below gives 20:00 today, with
    // seconds and milliseconds cleared.
    calendar.set(Calendar.HOUR, timeHour);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.set(Calendar.AM_PM, Calendar.PM);
    long delay = AlarmManager.INTERVAL_DAY;
    // If 20:00 has passed, one day of milliseconds is added. Called at 21:30 the result is 20:00
    // tomorrow; called at 19:00 it stays 20:00 today.
    if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
      calendar.setTimeInMillis(calendar.getTimeInMillis() + delay);
    }
    return calendar;
  }

  public static void scheduleDailyAlarm(Context context) {
    Calendar scheduledTime = nextScheduledTime();

    Intent intentAlarm = new Intent(context, AlarmReceiver.class);
    // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and intent,
    // so a second call replaces the schedule instead of adding another alarm.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(
        context,
        AppHelper.alarmRequestCode,
        intentAlarm,
        PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    // RTC_WAKEUP fires on wall-clock time and wakes the device. The alarm then repeats every
    // INTERVAL_DAY after the first trigger.
    alarmManager.setRepeating(
        AlarmManager.RTC_WAKEUP,
        scheduledTime.getTimeInMillis(),
        AlarmManager.INTERVAL_DAY,
        pendingIntent);
  }

  public static void cancelAlarm(Context context) {
    Intent intentAlarm = new Intent(context, AlarmReceiver.class);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(
        context,
        AppHelper.alarmRequestCode,
        intentAlarm,
        PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Cancelling the alarm stops future deliveries. Cancelling the PendingIntent as well removes
    // it from the system so it can no longer be sent.
    alarmManager.cancel(pendingIntent);
    pendingIntent.cancel();
  }

  public static void showToast(Context context, String msg) {
    Toast toast = Toast.makeText(context, msg,
        Toast.LENGTH_SHORT);

    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  private static GsonBuilder createParser() {
    GsonBuilder nonstrictGson = new GsonBuilder();
    // Date fields in the parsed JSON must follow this pattern: month, day, two-digit year, 12-hour
    // time and an AM/PM marker.
    nonstrictGson.setDateFormat("M/d/yy hh:mm a");
    return nonstrictGson;
  }

  public static <T> T fromJson(String value, Class<T> cls) {
    // A new Gson is built on every call, so no parser state carries over between calls.
    return createParser().create().fromJson(value, cls);
  }
}
