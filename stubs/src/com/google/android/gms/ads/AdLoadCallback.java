// Stand-in for Google Mobile Ads (an ad service): the outcome of an ad load.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Answers a load later on the main thread, as the service does: an empty unit id is refused. */
    public void deliver(final String adUnitId, final AdT ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty"));
                } else {
                    onAdLoaded(ad);
                }
            }
        });
    }
}
