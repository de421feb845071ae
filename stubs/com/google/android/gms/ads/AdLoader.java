// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it keeps the app's
// ad calls running and shows no real ads.
// A load posts one plain native ad, a headline and a call to action, to the native ad listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
  private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;

  private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener) {
    this.nativeAdListener = nativeAdListener;
  }

  public void loadAd(AdRequest request) {
    if (nativeAdListener == null) {
      return;
    }
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        nativeAdListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Sponsored", "Open"));
      }
    });
  }

  public static class Builder {
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private AdListener adListener;

    public Builder(Context context, String adUnitId) {
    }

    public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
      this.nativeAdListener = listener;
      return this;
    }

    public Builder withAdListener(AdListener listener) {
      this.adListener = listener;
      return this;
    }

    public AdLoader build() {
      return new AdLoader(nativeAdListener);
    }
  }
}
