/*
 * Splash screen that opens a store page when a LINK extra is present and then launches
 * ProgressActivity, passing on the INDEX and FROM_NOTIF extras. A runnable on the main handler
 * decides when to move on and reschedules itself while online. It is cancelled in onPause and
 * posted again in onResume, with mLast used as the delay.
 */
package com.sydatro.multiply.calculator;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.sydatro.multiply.R;

public class SplashActivity extends BaseActivity {

    /**
     * Serves both as the next delay and as the running total of wait time: 100 ms at first, then
     * 1000 ms more per online step.
     */
    private long mLast = 100;
    private int mCount = 0;
    private int mSplashIndex;

    private final Handler mSplashHandler = new Handler();

    /**
     * Cleared when a store link was opened in initViews.
     */
    private boolean mOpenDeepLink = true;
    private boolean mFromNotification = false;
    private boolean mAdLoaded = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = this;

        mSplashIndex = getIntent().getIntExtra("INDEX", 0);
        mFromNotification = getIntent().getBooleanExtra("FROM_NOTIF", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        String openLink = getIntent().getStringExtra("LINK");
        if (!TextUtils.isEmpty(openLink)) {
            mOpenDeepLink = false;
            AppHelper.openStorePage(this, openLink);
        }
    }

    private void launchProgressActivity() {
        Bundle bundle = new Bundle();

        bundle.putInt("INDEX", mSplashIndex);
        bundle.putBoolean("FROM_NOTIF", mFromNotification);
        openActivity(ProgressActivity.class, bundle);
        finish();
    }

    /**
     * Left empty, so the back key cannot leave the splash screen.
     */
    @Override
    public void onBackPressed() {
    }

    // While online, waits in one-second steps (up to three seconds) before moving on.
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // With mAdLoaded set and at least 1000 ms elapsed, the splash returns without
            // rescheduling while mOpenDeepLink is true and launches only when a link was opened.
            if (mAdLoaded && mLast >= 1000) {
                if (mOpenDeepLink) {
                    return;
                }
            } else if (AppHelper.isNetworkConnected(mContext)
                    && (mCount < 3)
                    && (mLast < 3000)) {
                // Online trace: mLast goes 100 to 1100, 2100 and 3100, then fails the 3000 check
                // and launches, about 3.1 s in total. Offline, it launches after the first 100 ms.
                mLast += 1000;
                mSplashHandler.postDelayed(this, 1000);
                return;
            }
            launchProgressActivity();
        }
    };

    @Override
    protected void onPause() {
        mSplashHandler.removeCallbacks(mRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        mSplashHandler.removeCallbacks(mRunnable);
        // A resume waits the full current mLast. For example, after a pause at 2100, the next
        // check comes 2100 ms later.
        mSplashHandler.postDelayed(mRunnable, mLast);
        super.onResume();
    }
}
