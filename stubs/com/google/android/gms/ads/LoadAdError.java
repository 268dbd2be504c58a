// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads): the error an ad load
// ends in. The stand-in loads always end in the "no fill" error (code 3).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
