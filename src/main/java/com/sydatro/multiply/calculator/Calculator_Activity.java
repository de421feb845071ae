/*
 * A voice calculator screen. Tapping the microphone starts the speech helper, and results come
 * back through the SpeechListener callbacks. Each committed result is spoken back by
 * text-to-speech, appended as one line to displayBuffer and shown in a scrolling text view.
 * Clearing the display and receiving a result share one counter in preferences, which shows a
 * loaded interstitial on every third call and defers the action to the ad's callbacks. A native ad
 * fills a placeholder, and the buffer text and scroll position survive recreation through the
 * saved-state bundle.
 */
package com.sydatro.multiply.calculator;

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

import java.util.Arrays;
import java.util.Locale;

public class Calculator_Activity extends BaseActivity implements SpeechListener {

  /**
   * Bundle keys for the display text and the [x, y] scroll pair, written in onSaveInstanceState
   * and read back in initViews.
   */
  private static String KEY_DISPLAY_TEXT;
  private static String KEY_DISPLAY_SCROLL_POS;
  private ImageView voiceButton;
  private TextToSpeech textToSpeech;
  private SpeechRecognizerHelper speechHelper;
  private TextView displayText;
  private ScrollView displayScroll;
  /**
   * Holds every committed result, each followed by a newline. The text view is always rebuilt from
   * this buffer, so any change must go here as well as to the view.
   */
  private StringBuffer displayBuffer;
  /**
   * Created and loaded in initViews; after an ad closes it is loaded again with the same
   * adRequest.
   */
  private InterstitialAd interstitialAd;
  ImageView clearButton, backButton;
  AdRequest adRequest;
  FrameLayout adContainer;
  /**
   * The native ad now on screen, kept so it can be destroyed when a new one replaces it or when
   * the activity is destroyed.
   */
  private UnifiedNativeAd nativeAd;


  /**
   * Mirrors the last state passed to onStateChanged. The mic button uses it to choose between
   * start and stop, and ignores taps while PROCESSING.
   */
  private SpeechListener.RecognizerState voiceState;

  static {
    KEY_DISPLAY_TEXT = "display_text";
    KEY_DISPLAY_SCROLL_POS = "display_scroll_pos";
  }

  public Calculator_Activity() {
    this.displayBuffer = new StringBuffer();
  }

  /**
   * Registers each asset view with the ad view, fills the headline and media, then shows or hides
   * each optional asset depending on whether the ad supplies it. setNativeAd is called only after
   * every asset view is registered and filled.
   */
  private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
    adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
    adView.setBodyView(adView.findViewById(R.id.ad_body));
    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
    adView.setPriceView(adView.findViewById(R.id.ad_price));
    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
    adView.setStoreView(adView.findViewById(R.id.ad_store));
    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
    adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
    // Optional assets are hidden when the ad does not provide them.
    if (nativeAd.getCallToAction() == null) {
      adView.getCallToActionView().setVisibility(View.INVISIBLE);
    } else {
      adView.getCallToActionView().setVisibility(View.VISIBLE);
      ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
    }

    // A missing icon uses GONE, so its space collapses; the other missing assets use INVISIBLE and
    // keep their space in the layout.
    if (nativeAd.getIcon() == null) {
      adView.getIconView().setVisibility(View.GONE);
    } else {
      ((ImageView) adView.getIconView()).setImageDrawable(
              nativeAd.getIcon().getDrawable());
      adView.getIconView().setVisibility(View.VISIBLE);
    }

    if (nativeAd.getPrice() == null) {
      adView.getPriceView().setVisibility(View.INVISIBLE);
    } else {
      adView.getPriceView().setVisibility(View.VISIBLE);
      ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
    }

    if (nativeAd.getStore() == null) {
      adView.getStoreView().setVisibility(View.INVISIBLE);
    } else {
      adView.getStoreView().setVisibility(View.VISIBLE);
      ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
    }

    if (nativeAd.getAdvertiser() == null) {
      adView.getAdvertiserView().setVisibility(View.INVISIBLE);
    } else {
      ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
      adView.getAdvertiserView().setVisibility(View.VISIBLE);
    }

    adView.setNativeAd(nativeAd);

    nativeAd.getVideoController();
  }

  /**
   * Requests one native ad. Each ad that loads is inflated into a fresh view that replaces
   * whatever adContainer held.
   */
  private void loadNativeAd() {
    AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_id));
    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
      @Override
      public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        // Release the previously shown ad before replacing it.
        if (Calculator_Activity.this.nativeAd != null)
          Calculator_Activity.this.nativeAd.destroy();
        Calculator_Activity.this.nativeAd = nativeAd;
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified_smart, null);
        populateNativeAd(nativeAd, adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
      }
    });

    // Load failures are ignored, so the placeholder keeps its previous content, or stays empty.
    builder.withAdListener(new AdListener() {
              @Override
              public void onAdFailedToLoad(int errorCode) {
              }
            }
    );
    builder.build().loadAd(new AdRequest.Builder().build());
  }

  /**
   * Asks for microphone access only when it has not already been granted.
   */
  private void requestAudioPermission() {
    if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 1);
    }
  }

  /**
   * Counts actions in preferences: the ad is shown on every third call (counts 0, 1, 2), then the
   * counter resets to 0. True only when the ad is shown, so that its listener will be called.
   */
  private boolean shouldShowAd(int count) {

    Log.e("AdCountCal", "" + count);
    if (count >= 2) {
      boolean shown = showInterstitialAd();
      // The counter resets even when no ad was ready, so the next cycle starts at 0 without
      // anything being shown.
      AppPreferences.getInstance(this).putInt(AppHelper.calculatorAdCountKey, 0);
      return shown;
    } else {
      AppPreferences.getInstance(this).putInt(AppHelper.calculatorAdCountKey, count + 1);
      return false;
    }
  }

  /**
   * Shows the interstitial only if it has finished loading. When this returns false, callers run
   * their action at once.
   */
  private boolean showInterstitialAd() {
    if (interstitialAd != null && interstitialAd.isLoaded()) {
      interstitialAd.show();
      return true;
    }
    return false;
  }

  /**
   * Rebuilds the display from displayBuffer, resets the mic icon and gives a 200 ms vibration as
   * feedback.
   */
  private void showVoiceResult(final int[] scrollPosition) {
    voiceButton.setImageResource(R.drawable.ic_microphone_voice);
    if (displayBuffer != null) {
      displayText.setText(displayBuffer.toString());
    }
    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    // The VibrationEffect overload needs Android 8.0; older versions use the duration-only
    // overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
    } else {
      vibrator.vibrate(200);

    }
    // A null position scrolls to the bottom; otherwise the saved x and y are restored. Posting
    // waits until layout has measured the new text.
    if (scrollPosition == null) {

      displayScroll.post(() -> displayScroll.fullScroll(View.FOCUS_DOWN));

    } else {
      displayScroll.post(() -> displayScroll.scrollTo(scrollPosition[0], scrollPosition[1]));

    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_calculator_;
  }

  /**
   * Logs a view_item analytics event naming this screen, through the analytics instance held by
   * the Global application object.
   */
  @Override
  protected void initData(Bundle bundle) {
    Bundle params = new Bundle();
    params.putString("item_name", "Calculator Activity");
    ((Global) getApplication()).firebaseAnalytics.logEvent("view_item", params);

  }

  @Override
  protected void initViews(Bundle bundle) {
    int[] scrollPosition;
    // Initialization finishes asynchronously, and the empty callback means nothing waits for it.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
      }
    });
    RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
    builder.setTestDeviceIds(Arrays.asList("ABCDEF012345"));
    MobileAds.setRequestConfiguration(builder.build());
    // The interstitial is requested up front so it may be ready by the third counted action.
    // adRequest is kept so the ad can be reloaded after each close.
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
    adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
    adRequest = adRequestBuilder.build();
    interstitialAd.loadAd(adRequest);
    adContainer = findViewById(R.id.fl_adplaceholder);

    // Runs after adContainer is found, because the load callback adds the ad view into it.
    loadNativeAd();

    textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

      @Override
      public void onInit(int status) {
        // The language is set only when the engine has started.
        if (status == TextToSpeech.SUCCESS) {
          textToSpeech.setLanguage(Locale.US);
          // With QUEUE_FLUSH, this empty utterance drops anything already queued.
          textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);
        }
      }
    });
    // A fresh start gets an empty buffer, and a null position scrolls to the bottom. A recreated
    // activity rebuilds the buffer from the saved text and restores the saved [x, y] offset.
    if (bundle == null) {
      this.displayBuffer = new StringBuffer();
      scrollPosition = null;
    } else {
      this.displayBuffer = new StringBuffer(bundle.getString(KEY_DISPLAY_TEXT));
      scrollPosition = bundle.getIntArray(KEY_DISPLAY_SCROLL_POS);
    }
    // The helper reports back to this activity through onSpeechResult, onStateChanged and
    // onSpeechError.
    this.speechHelper = new SpeechRecognizerHelper(this, this, true);
    this.voiceState = SpeechListener.RecognizerState.IDLE;
    this.voiceButton = (ImageView) findViewById(R.id.button_voice);
    // Each tap toggles listening: it stops in LISTENING, starts in IDLE, and does nothing in
    // PROCESSING.
    this.voiceButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (Calculator_Activity.this.voiceState == SpeechListener.RecognizerState.LISTENING) {
          Calculator_Activity.this.speechHelper.stopListening();
        } else if (Calculator_Activity.this.voiceState == SpeechListener.RecognizerState.IDLE) {
          Calculator_Activity.this.speechHelper.startListening();
        }
      }
    });
    this.displayText = (TextView) findViewById(R.id.text_display_voice);
    this.displayScroll = (ScrollView) findViewById(R.id.scroll_display_voice);

    clearButton = findViewById(R.id.iv_clear);
    backButton = findViewById(R.id.iv_back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    // Must run after displayText and displayScroll are found, since showVoiceResult writes to
    // both.
    showVoiceResult(scrollPosition);
    setupClearButton();

  }


  /**
   * Clearing empties the text view and the buffer, nulls speechHelper.lastResult and sets
   * AppHelper.displayCleared. When an ad is shown, the clear waits for onAdClosed, which also
   * reloads the next ad, or for onAdFailedToLoad. All three branches repeat the same four steps,
   * so change them together.
   */
  public void setupClearButton() {
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        try {
          if (shouldShowAd(AppPreferences.getInstance(Calculator_Activity.this).getInt(AppHelper.calculatorAdCountKey, 0))) {
            interstitialAd.setAdListener(new AdListener() {
              @Override
              public void onAdClosed() {
                interstitialAd.loadAd(adRequest);
                AppHelper.displayCleared = true;
                displayText.setText("");
                displayBuffer.delete(0, displayBuffer.length());
                speechHelper.lastResult = null;
              }

              @Override
              public void onAdFailedToLoad(int errorCode) {
                AppHelper.displayCleared = true;
                displayText.setText("");
                displayBuffer.delete(0, displayBuffer.length());
                speechHelper.lastResult = null;

              }

              @Override
              public void onAdOpened() {
              }
            });
          } else {
            AppHelper.displayCleared = true;
            displayText.setText("");
            displayBuffer.delete(0, displayBuffer.length());
            speechHelper.lastResult = null;

          }
        } catch (NullPointerException e) {
          e.getStackTrace();
        }


      }
    });
  }

  /**
   * Every call advances the ad counter, including calls for uncommitted results, but only
   * committed text is spoken, appended with a newline and shown scrolled to the bottom. For
   * example, at count 0 or 1 a committed result is applied at once. At count 2 a loaded ad is
   * shown and the append waits for the ad callback.
   */
  @Override
  public void onSpeechResult(String text, boolean committed) {
    try {
      if (shouldShowAd(AppPreferences.getInstance(this).getInt(AppHelper.calculatorAdCountKey, 0))) {
        interstitialAd.setAdListener(new AdListener() {
          @Override
          public void onAdClosed() {
            interstitialAd.loadAd(adRequest);
            if (committed) {
              textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
              displayBuffer.append(text + "\n");
              showVoiceResult(null);
            }
          }

          @Override
          public void onAdFailedToLoad(int errorCode) {
            if (committed) {
              textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
              displayBuffer.append(text + "\n");
              showVoiceResult(null);

            }

          }

          @Override
          public void onAdOpened() {
          }
        });
      } else if (committed) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        displayBuffer.append(text + "\n");
        showVoiceResult(null);
      }

    } catch (NullPointerException e) {
      e.getStackTrace();
    }
  }

  /**
   * Stores the state and updates the mic icon. LISTENING shows the active icon and a prompt toast,
   * and PROCESSING goes back to the idle icon with a processing toast.
   */
  @Override
  public void onStateChanged(SpeechListener.RecognizerState state) {
    this.voiceState = state;
    if (state == SpeechListener.RecognizerState.IDLE) {
      this.voiceButton.setImageResource(R.drawable.ic_microphone_voice);
    } else if (state == SpeechListener.RecognizerState.LISTENING) {
      this.voiceButton.setImageResource(R.drawable.microphone_1);
      Toast.makeText(this, getString(R.string.speech_prompt), Toast.LENGTH_SHORT).show();
    } else if (state == SpeechListener.RecognizerState.PROCESSING) {
      this.voiceButton.setImageResource(R.drawable.ic_microphone_voice);
      Toast.makeText(this, getString(R.string.processing), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shows the error message in a long Snackbar on the content view. For a missing-permission error
   * it also asks for microphone access again.
   */
  @Override
  public void onSpeechError(int errorType, String message) {
    View contentView = findViewById(android.R.id.content);
    if (contentView != null) {
      Snackbar snackbar = Snackbar.make(contentView, message, Snackbar.LENGTH_LONG);
      snackbar.setAction("Action", null);
      snackbar.show();
    }
    if (errorType == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
      requestAudioPermission();
    }
  }

  @Override
  protected void onDestroy() {
    // Releases the current native ad and the speech engine with the activity.
    if (nativeAd != null) {
      nativeAd.destroy();
    }
    textToSpeech.shutdown();
    super.onDestroy();
  }

  /**
   * Calls onStateChanged directly so that voiceState and the icon are IDLE once paused, and the
   * next tap starts listening again.
   */
  @Override
  public void onPause() {
    this.speechHelper.cancel();
    onStateChanged(SpeechListener.RecognizerState.IDLE);
    super.onPause();
  }

  @Override
  public void onResume() {

    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(KEY_DISPLAY_TEXT, this.displayBuffer.toString());
    // The pair is stored as [x, y], the order showVoiceResult passes to scrollTo after recreation.
    outState.putIntArray(KEY_DISPLAY_SCROLL_POS, new int[]{this.displayScroll.getScrollX(), this.displayScroll.getScrollY()});
  }
}
