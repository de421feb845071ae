/*
 * Shows a loading screen whose progress bar fills in about ten seconds and then reveals a start
 * button that leads to MainActivity, with ads along the way. onCreate starts loading an
 * interstitial. After 100 ms it shows the bar, requests a native ad and starts a worker thread
 * that posts each progress step to the main thread. At step 20 the native ad container appears,
 * and at 100 the bar and title give way to the bouncing start button. Tapping the button shows the
 * interstitial if it has loaded and opens MainActivity once the ad closes, or opens it at once
 * when no ad is shown.
 */
package com.sydatro.multiply.calculator;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.support.common.anim.MyBounceInterpolator;
import app.speech.notes.prefs.AppPreferences;

import com.sydatro.multiply.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class ProgressActivity extends AppCompatActivity {
    LinearLayout logoLayout;
    Button startButton;
    AdRequest adRequest;
    FrameLayout adContainer;
    private ProgressBar progressBar;
    /**
     * The worker thread in startProgressAnimation advances this counter, and the UI is updated
     * from per-step copies of it, not from the field itself.
     */
    private int progressValue = 0;
    /**
     * Created with the looper of the thread that builds the activity, the main thread, so
     * runnables posted from the worker thread run on the UI thread.
     */
    private Handler uiHandler = new Handler();
    private InterstitialAd interstitialAd;
    protected int countdownTicks = 2;
    private TextView titleText, loadingText;
    /**
     * Holds the most recently loaded native ad. A replaced ad is destroyed in the load callback,
     * and the last one is destroyed in onDestroy.
     */
    private UnifiedNativeAd nativeAd;
    LinearLayout adLayout;

    Handler timerHandler = new Handler();

    // Counts down, then initializes the ads SDK and hides the ad layout.
    private Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            long timeAdded = System.currentTimeMillis();

            countdownTicks -= 1;
            if (countdownTicks > 0) {
                timerHandler.postAtTime(this, timeAdded);
                timerHandler.postDelayed(countdownRunnable, 500);
            } else {


                MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                });
                adLayout.setVisibility(View.GONE);
                timerHandler.removeCallbacks(countdownRunnable);

            }

        }
    };

    private void populateNativeAdView(UnifiedNativeAd nativead,
                                      UnifiedNativeAdView adView) {

        // Each asset view is registered with the ad view before setNativeAd is called at the end,
        // so the SDK knows which views belong to the ad.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativead.getHeadline());
        adView.getMediaView().setMediaContent(nativead.getMediaContent());

        // A null body hides the body view and keeps its space; a body is shown.
        if (nativead.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);

            ((TextView) adView.getBodyView()).setText(nativead.getBody());
        }

        // INVISIBLE hides the button but keeps its layout space, so the rest of the ad layout does
        // not shift.
        if (nativead.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativead.getCallToAction());
        }

        // Unlike the other assets, a missing icon uses GONE, which also frees the icon's space in
        // the layout.
        if (nativead.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativead.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price and store views are shown only when the ad has them.
        if (nativead.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativead.getPrice());
        }

        if (nativead.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativead.getStore());
        }

        if (nativead.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativead.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativead.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativead.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Binding the ad last ties the filled views to this ad for impression and click handling.
        adView.setNativeAd(nativead);

        nativead.getVideoController();
    }

    private void loadNativeAd() {
        // Builds a loader for the native ad unit whose ID comes from a string resource. Each
        // loaded ad replaces whatever the container showed before.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // Only one native ad is kept at a time, so the old one is destroyed before the
                // field is overwritten.
                if (nativeAd != null) {

                    nativeAd.destroy();

                }

                nativeAd = unifiedNativeAd;

                // The view is inflated without a parent and then placed into adContainer, which is
                // emptied first so it holds at most one ad view.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_progress, null);

                populateNativeAdView(unifiedNativeAd, adView);

                adContainer.removeAllViews();

                adContainer.addView(adView);

            }
        });

        // A failed load is ignored, and adContainer keeps its previous content. The container is
        // still made visible at progress 20, even when it is empty.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });

        // Uses a fresh request, not the stored adRequest that carries the test device ID.
        builder.build()
                .loadAd(new AdRequest.Builder().build()
                );
    }

    /**
     * At 1 or more, shows the interstitial if it has loaded and resets the stored counter to 0,
     * returning whether it was shown, so that its listener will be called; below 1, stores
     * adCount + 1 and returns false. The one caller passes 1, so it always takes the first branch.
     */
    private boolean checkAdCounter(int adCount) {
        Log.e("AdCount", "" + adCount);
        if (adCount >= 1) {
            boolean shown = showInterstitialAd();
            AppPreferences.getInstance(this).putInt(AppHelper.startAdCountKey, 0);
            return shown;
        } else {
            AppPreferences.getInstance(this).putInt(AppHelper.startAdCountKey, adCount + 1);
        }
        return false;
    }

    private boolean showInterstitialAd() {
        // Shows the interstitial only when the instance exists and isLoaded() reports true.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }
    /**
     * Ignores its argument and always plays the bounce animation on startButton. It is called
     * once, when progress reaches 100, and the listener callbacks do nothing.
     */
    public void didTapButton(View button) {
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.btn_animation_bounce);
        // The bounce uses MyBounceInterpolator with the values 0.4 and 30, replacing the
        // interpolator from the loaded animation resource.
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.4, 30);
        myAnim.setInterpolator(interpolator);
        startButton.startAnimation(myAnim);
        myAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

          @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void startProgressAnimation() {
        // Starts from the bar's current value, which is 0 on the first call, so a later call would
        // resume rather than restart.
        progressValue = progressBar.getProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread and posts each step to the main thread through
                // uiHandler. At 100 ms per step, going from 0 to 100 takes about ten seconds. It
                // stops when the screen is destroyed.
                while (progressValue < 100 && !isDestroyed()) {
                    // The pre-increment stores the new value in a final local, so each posted
                    // runnable sees its own step even if the worker moves on before the runnable
                    // runs.
                    final int step = ++progressValue;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each posted runnable applies its own step, so the 20 and 100 checks
                            // each fire once.
                            progressBar.setProgress(step);
                            // The colour filter is set again on every step, tinting the progress
                            // drawable with colorPrimary.
                            progressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                            if (progressBar.getProgress() == 20) {
                                loadingText.setVisibility(View.GONE);
                                // Reveals the native ad placeholder about two seconds in, at 20
                                // steps of 100 ms.
                                adContainer.setVisibility(View.VISIBLE);

                            } else if (progressBar.getProgress() == 100) {
                                startButton.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                titleText.setVisibility(View.GONE);

                                // The click listener is attached only here, so the button does
                                // nothing before progress reaches 100.
                                didTapButton(startButton);
                                startButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            if (checkAdCounter(1)) {

                                                // The listener is set after show() has returned
                                                // true, so its callbacks react to this displayed ad.
                                                interstitialAd.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdClosed() {
                                                        // When the ad is closed, loads
                                                        // another interstitial with the stored request, then
                                                        // opens MainActivity.
                                                        interstitialAd.loadAd(adRequest);
                                                        Intent i = new Intent(ProgressActivity.this, MainActivity.class);
                                                        startActivity(i);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onAdFailedToLoad(int errorCode) {
                                                        // Fires if the reload started in onAdClosed fails.
                                                        // MainActivity is still opened and this screen
                                                        // finished.
                                                        Intent i = new Intent(ProgressActivity.this, MainActivity.class);
                                                        startActivity(i);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onAdOpened() {
                                                    }
                                                });

                                            } else {
                                                // No ad was shown, so the app moves on right away.
                                                Intent i = new Intent(ProgressActivity.this, MainActivity.class);
                                                startActivity(i);
                                                finish();
                                            }
                                        } catch (
                                                NullPointerException e) {
                                            e.getStackTrace();
                                        }
                                        // Set on every tap, including when an ad is still open and
                                        // MainActivity has not yet started.
                                        AppHelper.startTapped = true;
                                    }
                                });
                            }

                        }
                    });
                    // The 100 ms pause sets the pace of the bar. An interrupt only cuts one pause
                    // short, and the loop goes on.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        progressBar = (ProgressBar) findViewById(R.id.pBar);
        logoLayout = (LinearLayout) findViewById(R.id.lllogomain);
        startButton = (Button) findViewById(R.id.btnLetsStart);
        titleText = (TextView) findViewById(R.id.tView);
        loadingText = (TextView) findViewById(R.id.loadingMain);
        adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        // The interstitial starts loading here, so it has the roughly ten seconds of progress to
        // become ready before the tap.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The same request, with its test device, is reused when the interstitial is reloaded
        // after it closes.
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        adRequest = adRequestBuilder.build();
        interstitialAd.loadAd(adRequest);
        // The bar and title stay hidden until the delayed runnable below shows them.
        progressBar.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);

        // After 100 ms on the main thread, the bar and title appear, the native ad load starts and
        // the progress thread begins.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                loadNativeAd();
                startProgressAnimation();
            }
        }, 100);
    }




    @Override
    protected void onDestroy() {
        // Releases the last native ad. The progress thread also stops, because its loop checks
        // isDestroyed().
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
