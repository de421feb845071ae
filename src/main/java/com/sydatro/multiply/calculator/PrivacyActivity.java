/*
 * Shows the privacy policy page in a WebView with JavaScript enabled, under a toolbar whose back
 * icon calls onBackPressed. All setup runs in initData, and initViews is empty. The WebViewClient
 * loads every followed link in the same WebView and returns true, so navigation stays inside this
 * screen.
 */
package com.sydatro.multiply.calculator;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.sydatro.multiply.R;

public class PrivacyActivity extends BaseActivity {
    private WebView webView;
    Toolbar toolbar;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.webView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(null);
            toolbar.setTitle("Privacy Policy");
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        try {
            webView.getSettings().setJavaScriptEnabled(true);

            //link myWebSite
            webView.loadUrl("https://policy.example/");

            //****important to prevent view from redirecting to browser when loading a URL in new activity ******
            webView.setWebViewClient(new WebViewClient() {

                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);

                    // Returning true tells the WebView the load was handled here, after
                    // view.loadUrl has already loaded the link in place.
                    return true;
                }
            });
        } catch (IllegalStateException e) {
            // An IllegalStateException during WebView setup is caught, and the screen stays open
            // without the page.
            e.getStackTrace();
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }
}
