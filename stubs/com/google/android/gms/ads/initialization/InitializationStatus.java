// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it keeps the app's
// ad calls running and shows no real ads.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
