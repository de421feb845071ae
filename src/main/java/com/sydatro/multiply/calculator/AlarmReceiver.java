/*
 * A broadcast receiver that posts a reminder notification each time it fires. onReceive stores the
 * context in a field, creates the stt_channel channel on Android 8.0 and later, where posting
 * needs a channel, and then builds the notification from AppHelper's share subject and message.
 * Tapping the notification opens AlarmNotification in a new task, which forwards to the splash
 * screen.
 */
package com.sydatro.multiply.calculator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.sydatro.multiply.R;

public class AlarmReceiver extends BroadcastReceiver {

  /**
   * Set in onReceive before showAlarmNotification reads it, so showAlarmNotification must only run
   * after that assignment.
   */
  Context context;

  private void createNotificationChannel(Context context) {
    NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationChannel mChannel =
            new NotificationChannel("stt_channel", "Multiply Alarm", NotificationManager.IMPORTANCE_DEFAULT);
    mChannel.setDescription("Multiply desc Alarm");
    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    // Creating a channel whose id already exists does not add a second one, so calling this on
    // every broadcast is harmless.
    if (notificationManager != null) notificationManager.createNotificationChannel(mChannel);
  }

  private void showAlarmNotification() {

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    Intent intent = new Intent(context, AlarmNotification.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

    // FLAG_UPDATE_CURRENT refreshes any existing pending intent with this request code, and
    // FLAG_ONE_SHOT lets it fire only once.
    PendingIntent pendingIntent = PendingIntent.getActivity(context,
            AppHelper.notificationRequestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "stt_channel");
    notificationBuilder.setContentTitle(AppHelper.shareSubject);
    notificationBuilder.setContentText(AppHelper.shareMessage);
    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
    notificationBuilder.setSound(defaultSoundUri);
    notificationBuilder.setAutoCancel(true);
    notificationBuilder.setContentIntent(pendingIntent);
    Notification notification = notificationBuilder.build();
    NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification id is the same request code, so a new alarm replaces the previous
    // notification instead of stacking a second one.
    if (notificationManager != null)

      notificationManager.notify(AppHelper.notificationRequestCode, notification);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    this.context = context;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      createNotificationChannel(context);
    showAlarmNotification();
  }
}
