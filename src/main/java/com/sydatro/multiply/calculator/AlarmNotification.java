/*
 * A short-lived activity opened from the alarm notification. It forwards the INDEX extra (0 when
 * absent) to SplashActivity with FROM_NOTIF set to true, then finishes at once.
 */
package com.sydatro.multiply.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class AlarmNotification extends Activity {

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    int index = getIntent().getIntExtra("INDEX", 0);
    Intent intent = new Intent(this, SplashActivity.class);
    intent.putExtra("INDEX", index);
    intent.putExtra("FROM_NOTIF", true);
    startActivity(intent);
    finish();
  }
}
