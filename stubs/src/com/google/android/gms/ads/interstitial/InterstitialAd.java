// Stand-in for Google Mobile Ads (an ad service): a full-screen ad between screens.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {

    /**
     * The request is ignored here, unlike in the real SDK.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.deliver(adUnitId, new InterstitialAd());
    }

    public void show(Activity activity) {
        present(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
