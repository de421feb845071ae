/*
 * Application subclass whose onCreate creates the FirebaseAnalytics instance that activities read
 * through its public field, registers an ActivityTracker for lifecycle callbacks and loads the
 * provider text into AppHelper.providerText.
 */
package com.sydatro.multiply.calculator;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.support.ActivityTracker;
import app.support.SecureAssets;
import base.app.BaseApplication;

public class Global extends BaseApplication {
    public FirebaseAnalytics firebaseAnalytics;
    @Override
    public void onCreate() {
        super.onCreate();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        AppHelper.providerText = SecureAssets.getProviderData(getApplicationContext());
    }
}
