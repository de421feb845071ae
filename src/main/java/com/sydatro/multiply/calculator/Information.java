/*
 * Shows a help screen that underlines the heading of each calculator topic and places one native
 * ad in a placeholder frame. onCreate logs a view event through the application's shared
 * FirebaseAnalytics instance, requests the ad and fills the labels. The load callback inflates an
 * ad layout, binds its child views to the ad's assets through populateNativeAdView and swaps that
 * view into the frame. The ad on screen is held in nativeAd so that a newer ad or onDestroy can
 * destroy it.
 */
package com.sydatro.multiply.calculator;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydatro.multiply.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Information extends AppCompatActivity {

    TextView divideLabel, percentageLabel, conversionLabel, multiplyLabel, longExpressionLabel, subtractLabel, addLabel;
    ImageView backView;

    FrameLayout adContainer;
    /**
     * The ad currently on screen; it is destroyed when a newer ad arrives and in onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * Each child view is registered with its asset role before any filling. Optional assets that
     * are null are hidden: the call to action, price, store and advertiser become INVISIBLE and
     * keep their space, while a missing icon becomes GONE and frees its space.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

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

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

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

        // Called only after every asset view is registered and filled, so the SDK sees the
        // finished view.
        adView.setNativeAd(nativeAd);

        nativeAd.getVideoController();
    }

    /**
     * Builds a loader for the native ad unit id held in resources and sends one request. The ad
     * arrives through the listener, not as a return value.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(Information.this, getString(R.string.admob_native_id));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                // The previous ad is destroyed before the field is overwritten, the same step
                // onDestroy applies to the ad still held.
                if (Information.this.nativeAd != null) {
                    Information.this.nativeAd.destroy();
                }

                Information.this.nativeAd = nativeAd;

                // Inflated with no parent, because the view is added to the placeholder frame
                // below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_smart, null);

                populateNativeAdView(nativeAd, adView);

                // Clearing first keeps at most one ad view in the frame.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }

        });

        // Load failures are ignored, so the frame keeps whatever it already held.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        Bundle params = new Bundle();
        // The bundle carries the item name reported with the VIEW_ITEM event.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Converter Activity");

        ((Global) getApplication()).firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM
                , params);

        // Looked up before the request so the load callback always has a frame to fill.
        adContainer = findViewById(R.id.fl_adplaceholder);

        loadNativeAd();

        addLabel = (TextView) findViewById(R.id.tv_add);
        subtractLabel = (TextView) findViewById(R.id.tv_subtract);
        multiplyLabel = (TextView) findViewById(R.id.tv_multiply);
        divideLabel = (TextView) findViewById(R.id.tv_divide);
        longExpressionLabel = (TextView) findViewById(R.id.tv_long_expression);
        percentageLabel = (TextView) findViewById(R.id.tv_percentage);
        conversionLabel = (TextView) findViewById(R.id.tv_conversion);
        backView = (ImageView) findViewById(R.id.iv_back_info);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Html.fromHtml turns the u tags into underline spans, so only the heading word and its
        // colon are underlined.
        addLabel.setText(Html.fromHtml("<u>Add:</u> "));
        subtractLabel.setText(Html.fromHtml("<u>Subtract:</u> "));
        multiplyLabel.setText(Html.fromHtml("<u>Multiply:</u> "));
        divideLabel.setText(Html.fromHtml("<u>Divide:</u> "));
        longExpressionLabel.setText(Html.fromHtml("<u>Long expression:</u> "));
        percentageLabel.setText(Html.fromHtml("<u>Percentage:</u> "));
        conversionLabel.setText(Html.fromHtml("<u>Conversion:</u> "));

    }

    @Override
    protected void onDestroy() {

        // Releases the last ad shown, the same step the load callback applies when an ad is
        // replaced.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
