package com.sydatro.multiply.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Trampoline opened from the alarm notification; it forwards to SplashActivity and closes itself.
 */
public class AlarmNotification extends Activity {

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    requestWindowFeature(1);
    // Index defaults to 0 when the launching intent carries none.
    int intExtra = getIntent().getIntExtra("INDEX", 0);
    Intent intent = new Intent(this, SplashActivity.class);
    intent.putExtra("INDEX", intExtra);
    // Tells the splash screen it was opened from a notification.
    intent.putExtra("FROM_NOTIF", true);
    startActivity(intent);
    finish();
  }
}
