// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it keeps the app's
// ad calls running and shows no real ads.
// A load made offline fails, and the ad stays not loaded.
// A loaded ad shown is closed by the user at once: the listener hears onAdOpened, then onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final Context context;
  private String adUnitId;
  private AdListener adListener;
  private boolean loaded;

  public InterstitialAd(Context context) {
    this.context = context.getApplicationContext();
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .getActiveNetworkInfo();
    loaded = network != null && network.isConnected();
  }

  public boolean isLoaded() {
    return loaded;
  }

  /** Posted, so the listener that hears the ad is the one set when the ad comes up. */
  public void show() {
    if (!loaded) {
      return;
    }
    loaded = false;
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        AdListener listener = adListener;
        if (listener != null) {
          listener.onAdOpened();
          listener.onAdClosed();
        }
      }
    });
  }
}
