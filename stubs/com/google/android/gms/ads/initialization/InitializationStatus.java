// Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms.ads.initialization):
// what MobileAds.initialize reports on completion. The app reads nothing from it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
