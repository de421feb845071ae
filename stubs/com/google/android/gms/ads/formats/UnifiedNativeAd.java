// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it keeps the app's
// ad calls running and shows no real ads.
// A plain native ad: a headline and a call to action, no other assets.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {
  private final String headline;
  private final String callToAction;

  public UnifiedNativeAd(String headline, String callToAction) {
    this.headline = headline;
    this.callToAction = callToAction;
  }

  public String getHeadline() {
    return headline;
  }

  public String getCallToAction() {
    return callToAction;
  }

  public String getBody() {
    return null;
  }

  public Image getIcon() {
    return null;
  }

  public String getPrice() {
    return null;
  }

  public String getStore() {
    return null;
  }

  public Double getStarRating() {
    return null;
  }

  public String getAdvertiser() {
    return null;
  }

  public MediaContent getMediaContent() {
    return new MediaContent();
  }

  public VideoController getVideoController() {
    return new VideoController();
  }

  public void destroy() {
  }

  public interface OnUnifiedNativeAdLoadedListener {
    void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
  }

  public abstract static class Image {
    public abstract Drawable getDrawable();
  }
}
