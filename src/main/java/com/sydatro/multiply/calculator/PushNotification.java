/*
 * Opens the store page named by the LINK extra, if there is one, and finishes as soon as it is
 * paused, so it does not stay behind the opened page.
 */
package com.sydatro.multiply.calculator;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

public class PushNotification extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        String openLink = getIntent().getStringExtra("LINK");
        if (!TextUtils.isEmpty(openLink)) {
            AppHelper.openStorePage(this, openLink);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.finish();
    }
}
