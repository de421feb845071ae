/*
 * Runs a speech screen where SpeechRecognizerHelper reports state, results and errors back through
 * the SpeechListener callbacks below. Final results are spoken by TextToSpeech, passed through the
 * unit-name table, appended to the transcript buffer and shown by updateDisplay. A native ad is
 * loaded into adContainer, and an interstitial appears on every third clear or result through a
 * counter in AppPreferences. When the interstitial is shown, the clear or append waits in its
 * listener until the ad closes or fails. initViews must run before any callback, because it
 * creates the recognizer, TTS engine, views and ads those callbacks use.
 */
package com.sydatro.multiply.calculator;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.speech.notes.prefs.AppPreferences;

import com.sydatro.multiply.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Voice-driven converter screen. Recognized phrases are spoken back, have unit names swapped for
 * symbols, and are appended to a transcript. The transcript and its scroll position survive
 * recreation through onSaveInstanceState and initViews.
 */
public class Converter_Activity extends BaseActivity implements SpeechListener {
    /**
     * Key under which onSaveInstanceState stores the transcript text and initViews reads it back.
     */
    private static String displayTextKey = "display_text";
    /**
     * Key for the {scrollX, scrollY} array that initViews passes to updateDisplay as the restore
     * position.
     */
    private static String displayScrollKey = "display_scroll_pos";
    ImageView clearButton;
    private ImageView voiceButton;
    private TextView displayText;
    private ScrollView displayScroll;
    /**
     * Ad now on screen, kept so it can be destroyed when a newer one replaces it or the activity
     * ends.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Created and first loaded in initViews, then reloaded after each close. Its listener is set
     * anew each time clearTranscript or onSpeechResult shows it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created in initViews with this activity as its listener. Its lastResult is set to null
     * whenever the transcript is cleared.
     */
    private SpeechRecognizerHelper speechRecognizer;
    /**
     * Last state passed to onStateChanged, which the voice button's click handler reads to choose
     * between starting and stopping.
     */
    private RecognizerState recognizerState;
    private TextToSpeech tts;
    /**
     * Paired with unitSymbols by index, so unitSymbols[i] must be the symbol for unitNames[i].
     * Keep both arrays in the same order and give unitSymbols at least as many entries, or the
     * lookup loops throw ArrayIndexOutOfBoundsException. A name that holds another name comes
     * before it, so that the longer one is replaced whole.
     */
    String[] unitNames = {"nautical miles","square millimeters","square centimeters","square meters",
            "square kilometers","square inches","square feet","square yards","square miles",
            "kilometers","centimeters","nanometers","microns","millimeters","meters","inches","feet","yards","miles",
            "degrees","gradians","radians","acres","hectares","kilobits","kibibits","kilobytes","kibibytes","megabits","mebibits","megabytes","mebibytes","gigabits","gibibits","gigabytes","gibibytes","terabits","tebibits","terabytes","tebibytes","petabits","pebibits","bits","bytes","kilojoules","joules","kilowatts","megawatts","gigawatts","watts","atmospheres","bars",
    "kilopascals","pascals","celsius","fahrenheit","kelvin","microseconds","milliseconds","seconds","hours","days","weeks","years",
            "minutes","milliliters","liters","carats","milligrams","centigrams","decigrams","hectograms","dekagrams","grams","pounds","ounces"};
    /**
     * Some symbols carry a leading space (" ac", " bit"), and that space is written into the
     * transcript along with the symbol.
     */
    String[] unitSymbols = {"nmi","mm²","cm²","m²","km²","in²","ft²","yd²","mi²","km","cm","nm","\u03bcm","mm","m","in","ft","yd","mi","°","gon","rad"," ac","ha","kb","Kibit",
            "kB","KiB","Mb","Mibit","MB","MiB","Gb","Gibit","GB","GiB","Tb","Tibit","TB","TiB","Pb","Pibit"," bit","B","kJ","J","kW","MW","GW","W","atm","bar","kPa","Pa",
    "°C","F","K","\u03bcs","ms","s","h","d","w","y","m","ml","l","C","mg","cg","dg","hg","dag","g","p","oz"};
    private ArrayList<String> tripId = new ArrayList<>();
    /**
     * Holds one final result per line. initViews replaces it with a new buffer, while the clear
     * paths empty it in place.
     */
    private StringBuffer transcript = new StringBuffer();
    /**
     * Built once in initViews and reused for every interstitial reload in onAdClosed.
     */
    AdRequest adRequest;
    ImageView backButton;
    /**
     * Placeholder that receives the inflated native ad view. It is assigned in initViews before
     * loadNativeAd runs, so the load callback finds it set.
     */
    FrameLayout adContainer;

    /**
     * Registers each asset subview with the SDK, then fills it from the ad. Headline and media are
     * always set. Call to action, icon, price, store and advertiser are each hidden when the ad
     * has no value for them.
     */
    private void populateAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

        adView.getMediaView().setMediaContent(ad.getMediaContent());

        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }

        // Only the icon uses GONE, which frees its space. The other optional assets use INVISIBLE
        // and keep their slot in the layout.
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (ad.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(ad.getPrice());
        }

        if (ad.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(ad.getStore());
        }

        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Hands the populated native ad view over to the ads SDK.
        adView.setNativeAd(ad);

        ad.getVideoController();
    }

    /**
     * Each loaded ad destroys the previous one, is inflated into ad_unified_smart, is populated,
     * and replaces whatever the container held.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(Converter_Activity.this, getString(R.string.admob_native_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                      @Override
                      public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                          // Destroy the previous ad before replacing it to avoid a memory leak.
                          if (nativeAd != null) {
                              nativeAd.destroy();
                          }
                          nativeAd = unifiedNativeAd;
                          UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                  .inflate(R.layout.ad_unified_smart, null);
                          populateAdView(unifiedNativeAd, adView);
                          // Clearing first keeps at most one ad view in the container after each
                          // load.
                          adContainer.removeAllViews();
                          adContainer.addView(adView);
                      }
                  });
        AdLoader adLoader = builder
                .withAdListener(new AdListener() {
                    // A failed load does nothing, so the container keeps its previous content.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                }).build();

        // Uses a fresh request built here, not the adRequest field that the interstitial uses.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Asks only when RECORD_AUDIO is not granted yet, using request code 1. It is called from
     * onSpeechError.
     */
    private void requestMicPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted. Request it from the user.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    // Shows the interstitial on every third call and keeps the stored counter in step.
    private boolean shouldShowAd(int count) {
        // Logs the stored count at error level under the tag AdCountCon.
        Log.e("AdCountCon", count+"");
        // The stored count moves 0 -> 1 -> 2 across calls. A call that sees 2 shows the
        // interstitial and resets the count to 0, so the ad comes on the third call, the sixth,
        // and so on.
        // It returns true only when the ad is shown, so that its listener will be called.
        if (count >= 2) {
            // The count goes back to 0 even when nothing could be shown. For example, a count of 2
            // with no loaded ad returns false and stores 0, and the next two calls store 1 and 2.
            boolean shown = showInterstitialAd();
            AppPreferences.getInstance(Converter_Activity.this).putInt(AppHelper.converterAdCountKey, 0);
            return shown;
        } else {
            AppPreferences.getInstance(Converter_Activity.this).putInt(AppHelper.converterAdCountKey, count + 1);
            return false;
        }
    }

    private boolean showInterstitialAd() {
        // Showing only happens when the interstitial is non-null and the check passes. Otherwise
        // this call does nothing and returns false.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }


    /**
     * A null position scrolls to the end, for newly appended text. A non-null position holds the
     * {x, y} saved in onSaveInstanceState. Every call also resets the mic icon and vibrates for
     * 200 ms, including the first call from initViews.
     */
    private void updateDisplay(final int[] position)
    {
        // Any refresh puts back the idle microphone icon, so the listening icon set in
        // onStateChanged does not stay after a result or a restore.
        voiceButton.setImageResource(R.drawable.ic_microphone_voice);
        if(transcript != null)
            displayText.setText(transcript.toString());
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect is available from API level 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            vibrator.vibrate(200);

        // Both scrolls are posted so they run after the TextView has laid out its new text.
        // Scrolling right away would use the old content height.
        if(position == null)
            displayScroll.post(new Runnable() {
                @Override
                public void run() {
                    displayScroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        else
            displayScroll.post(new Runnable() {
                @Override
                public void run() {
                    // Indexes 0 and 1 are the x and y written by onSaveInstanceState.
                    displayScroll.scrollTo(position[0], position[1]);
                }
            });
    }

    @Override
    protected int getLayoutResId() {
        // Layout resource for this screen.
        return R.layout.activity_converter_;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Logs a view_item event with this item_name. The cast assumes the application object is
        // Global.
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "Converter Activity");
        FirebaseAnalytics mFirebaseAnalytics = ((Global) this.getApplication()).firebaseAnalytics;
        mFirebaseAnalytics.logEvent("view_item", bundle);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(Converter_Activity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The configuration is set twice in this method. The later call is the one in effect for
        // requests made after it.
        List testDeviceIds = Arrays.asList("ABCDEF012345");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(testDeviceIds)
                        .build();
        MobileAds.setRequestConfiguration(configuration);

        // The interstitial is created and loaded once here. Later loads happen only in onAdClosed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        interstitialAd.loadAd(adRequest);

        testDeviceIds = Arrays.asList("E68A8B2900E71BFCBB88BC98DB2B7AFC");
        configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(testDeviceIds)
                        .build();
        MobileAds.setRequestConfiguration(configuration);

        // Looked up before loadNativeAd so the load callback can add the ad view to it.
        adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);

        loadNativeAd();


        // Set up text-to-speech
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // On any status but SUCCESS the engine is left unconfigured, and later speak calls
                // go to an engine that failed to start.
                if(status == TextToSpeech.SUCCESS)
                {
                    tts.setLanguage(Locale.US);
                    tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });


        // position stays null on a fresh start, so updateDisplay scrolls to the end of the
        // transcript.
        int[] position = null;
        if (savedInstanceState == null) {
            transcript = new StringBuffer();
        } else {
            // new StringBuffer(String) throws on a null argument, so this line depends on the text
            // key being present in the saved state.
            transcript = new StringBuffer(savedInstanceState.getString(displayTextKey));
            // If the array is missing, position is null and the display scrolls to the end
            // instead.
            position = savedInstanceState.getIntArray(displayScrollKey);
        }

        speechRecognizer = new SpeechRecognizerHelper(this, this, false);
        // Starting at IDLE makes the first button press start listening.
        recognizerState = RecognizerState.IDLE;

        // Set up click listener for the voice button
        voiceButton = (ImageView) findViewById(R.id.button_voice);
        voiceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // In PROCESSING, or any other state, a press does nothing.
                if (recognizerState == RecognizerState.LISTENING )
                {
                    speechRecognizer.stopListening();
                }
                else if ( recognizerState == RecognizerState.IDLE )
                {
                    speechRecognizer.startListening();
                }
            }
        });
        displayText = (TextView) findViewById(R.id.text_display_voice);
        displayScroll = (ScrollView) findViewById(R.id.scroll_display_voice);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTranscript();
            }
        });
        // Called last because updateDisplay uses voiceButton, displayText and displayScroll, all
        // of which are found above.
        updateDisplay(position);
    }

    /**
     * Clears right away unless shouldShowAd has just shown the interstitial. In that case clearing
     * waits until the ad closes or fails. Each clear sets AppHelper.displayCleared, empties the
     * view and the buffer, and sets the recognizer's lastResult to null.
     */
    public void clearTranscript() {
        try {
            if (shouldShowAd(AppPreferences.getInstance(Converter_Activity.this).getInt(AppHelper.converterAdCountKey, 0))) {
                // The listener is attached after shouldShowAd has already called show, and it
                // replaces the one set by any earlier show.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        AppHelper.displayCleared = true;
                        displayText.setText("");
                        transcript.delete(0, transcript.length());
                        speechRecognizer.lastResult = null;
                    }
                    @Override
                    public void onAdClosed() {
                        // Reloading on close gives the next third call a chance to find a loaded
                        // ad.
                        interstitialAd.loadAd(adRequest);
                        AppHelper.displayCleared = true;
                        displayText.setText("");
                        transcript.delete(0, transcript.length());
                        speechRecognizer.lastResult = null;
                    }
                });
            } else {
                AppHelper.displayCleared = true;
                displayText.setText("");
                transcript.delete(0, transcript.length());
                speechRecognizer.lastResult = null;
            }
        } catch (NullPointerException e) {
            // A NullPointerException anywhere above is caught here. getStackTrace only returns the
            // trace, so nothing is logged.
            e.getStackTrace();
        }
    }

    /**
     * The ad counter advances on every call, partial or final, because shouldShowAd runs before
     * isFinal is checked. So the interstitial can appear on a partial result, and the final result
     * is then handled when the ad closes or fails.
     */
    @Override
    public void onSpeechResult( String result , boolean isFinal )
    {
        // A one-element holder, so the listener methods below can read and rewrite the text. The
        // result parameter itself is reassigned in the else branch.
        final String[] parts = {result};
        try {
            if (shouldShowAd(AppPreferences.getInstance(Converter_Activity.this).getInt(AppHelper.converterAdCountKey, 0))) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Only final results are spoken and appended.
                        if (isFinal) {
                            // The text is spoken before the symbol loop runs, so speech uses the
                            // recognized words rather than symbols.
                            tts.speak(parts[0], TextToSpeech.QUEUE_FLUSH, null);
                            for (int i = 0; i < unitNames.length; i++) {
                                if (parts[0].toLowerCase().contains(unitNames[i])) {
                                    parts[0] = parts[0].replace(unitNames[i].toUpperCase(), unitSymbols[i]);
                                }
                            }
                            // Each result gets its own line, and updateDisplay(null) then scrolls
                            // to the end to show it.
                            transcript.append(parts[0] + "\n");
                            updateDisplay(null);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        // The interstitial reloads before the result is processed, as in
                        // clearTranscript.
                        interstitialAd.loadAd(adRequest);
                        if (isFinal) {
                            tts.speak(parts[0], TextToSpeech.QUEUE_FLUSH, null);
                            for (int i = 0; i < unitNames.length; i++) {
                                if (parts[0].toLowerCase().contains(unitNames[i])) {
                                    parts[0] = parts[0].replace(unitNames[i].toUpperCase(), unitSymbols[i]);
                                }
                            }
                            transcript.append(parts[0] + "\n");
                            updateDisplay(null);
                        }
                    }
                });
            } else {
                // Same speak, replace, append and scroll steps as in the listener, run at once
                // because no ad was shown.
                if (isFinal) {
                    tts.speak(result, TextToSpeech.QUEUE_FLUSH, null);
                    // Swap spoken unit names for their symbols
                    for (int i = 0; i < unitNames.length; i++) {
                        if (result.toLowerCase().contains(unitNames[i])) {
                            result = result.replace(unitNames[i].toUpperCase(), unitSymbols[i]);
                        }
                    }
                    transcript.append(result + "\n");
                    updateDisplay(null);
                }
            }
        } catch (NullPointerException e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onStateChanged( RecognizerState state )
    {
        // Stored before the UI changes so the next button click sees the new state.
        recognizerState = state;
        if (state == RecognizerState.IDLE)
        {
            voiceButton.setImageResource(R.drawable.ic_microphone_voice);
        }
        else if (state == RecognizerState.LISTENING)
        {
            // Only LISTENING shows this icon. IDLE and PROCESSING both use the idle microphone.
            voiceButton.setImageResource(R.drawable.microphone_1);
            Toast.makeText(this, getString(R.string.speech_prompt), Toast.LENGTH_SHORT).show();
        }
        else if (state == RecognizerState.PROCESSING)
        {
            voiceButton.setImageResource(R.drawable.ic_microphone_voice);
            Toast.makeText(this, getString(R.string.processing), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onSpeechError( int errCode, String errMsg )
    {
        // Uses the content root as the Snackbar anchor. If it is not found, only the permission
        // check below runs.
        View view = findViewById(android.R.id.content);
        if (view != null)
        {
            Snackbar snackbar = Snackbar.make(view, errMsg, Snackbar.LENGTH_LONG);
            // The action label is set with a null listener.
            snackbar.setAction("Action", null);
            snackbar.show();
        }
        // Insufficient permissions lead to a microphone permission request. Other codes only show
        // the message.
        if(errCode == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)
        {
            requestMicPermission();
        }
    }

    @Override
    protected void onDestroy() {
        // The native ad is destroyed before the activity is torn down. The load callback does the
        // same for the ad it replaces. The speech engine is shut down with it.
        if (nativeAd != null)
            nativeAd.destroy();
        // Releases the TTS engine created in initViews.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any recognition on pause and forces IDLE through onStateChanged, so the icon and
        // recognizerState reset without waiting for the helper to report.
        speechRecognizer.cancel();
        onStateChanged(RecognizerState.IDLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both values are read back in initViews under the same keys. The text is always written,
        // so restoring never sees it missing.
        savedInstanceState.putString(displayTextKey, transcript.toString());
        // Saved as {x, y}, the order updateDisplay reads back when restoring.
        savedInstanceState.putIntArray(displayScrollKey, new int[]{displayScroll.getScrollX(), displayScroll.getScrollY()});
    }
}
