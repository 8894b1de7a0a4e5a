// Stand-in for Google Mobile Ads (an ad service): a full-screen ad that rewards the user for watching.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        callback.deliver(adUnitId, new RewardedAd());
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        present(new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(new RewardItem());
            }
        });
    }
}
