/*
 * Checks the ad facade AbrPlankton.ad on the activity that UnityHostTest sets up. It covers the
 * banner container and the callback messages for banner, interstitial and rewarded ads, each
 * asserted in order through messages(). An empty unit id makes each ad type fail to load. The last
 * test checks that AbrAd carries woven aroundBody methods, and that the library check passes for
 * the registered ad libraries but fails when a listed class name does not exist.
 */
package co.fentenex.plankton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.calnovik.game.core.TestSupport;
import co.fentenex.plankton.admob.banner.BannerAd;
import co.fentenex.plankton.admob.interstitial.InterstitialAdController;
import co.fentenex.plankton.ads.AbrAd;
import co.fentenex.plankton.rewarded.RewardedAdHelper;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends UnityHostTest {
    /**
     * waitFor with an always-true condition idles the main looper once, letting posted ad
     * callbacks run.
     */
    private static void idle() throws Exception {
        TestSupport.waitFor(() -> true);
    }

    /**
     * The banner container is taken to be the last child of the content view.
     */
    private RelativeLayout container() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void startPutsBannerContainerOnActivity() throws Exception {
        assertEquals(0, container().getChildCount());
        AbrPlankton.ad.loadBannerAd();
        idle();
        AbrPlankton.ad.showBannerAd();
        assertEquals("banner-unit", ((AdView) container().getChildAt(0)).getAdUnitId());
    }

    @Test
    public void bannerLoadsShowsAndHides() throws Exception {
        // Showing before the load has completed fails, and the expected list puts that failure
        // ahead of the load message.
        AbrPlankton.ad.loadBannerAd();
        AbrPlankton.ad.showBannerAd();
        assertEquals(Arrays.asList("OnAdFailedToShow:Banner", "OnAdLoaded:Banner"), messages());

        AbrPlankton.ad.showBannerAd();
        assertTrue(container().getChildAt(0) instanceof AdView);
        assertEquals(Arrays.asList("OnAdShowed:Banner"), messages());

        AbrPlankton.ad.hideBannerAd();
        assertEquals(0, container().getChildCount());

        // An empty unit id fails to load, and a show afterwards fails as well.
        BannerAd failing = new BannerAd("");
        failing.load();
        idle();
        failing.show();
        assertEquals(Arrays.asList("OnAdFailedToLoad:Banner", "OnAdFailedToShow:Banner"), messages());
    }

    @Test
    public void interstitialShowsOncePerLoad() throws Exception {
        AbrPlankton.ad.loadInterstitialAd();
        idle();
        // The second show comes without a new load and fails, so one load serves one showing.
        AbrPlankton.ad.showInterstitialAd();
        AbrPlankton.ad.showInterstitialAd();
        assertEquals(Arrays.asList("OnAdLoaded:Interstitial", "OnAdShowed:Interstitial", "OnAdClosed:Interstitial",
                "OnAdFailedToShow:Interstitial"), messages());

        new InterstitialAdController("").load();
        assertEquals(Arrays.asList("OnAdFailedToLoad:Interstitial"), messages());
    }

    @Test
    public void rewardedShowsOncePerLoadAndRewards() throws Exception {
        AbrPlankton.ad.loadRewardedAd();
        idle();
        AbrPlankton.ad.showRewardedAd();
        AbrPlankton.ad.showRewardedAd();
        assertEquals(Arrays.asList("OnAdLoaded:Rewarded", "OnAdShowed:Rewarded", "OnAdRewarded:Rewarded",
                "OnAdClosed:Rewarded", "OnAdFailedToShow:Rewarded"), messages());

        new RewardedAdHelper("").loadAd();
        assertEquals(Arrays.asList("OnAdFailedToLoad:Rewarded"), messages());
    }

    @Test
    public void guardIsWovenAndChecksEveryLibrary() {
        boolean woven = false;
        for (Method method : AbrAd.class.getDeclaredMethods()) {
            // Weaving adds methods whose names contain aroundBody, so finding one shows the
            // weaving took place.
            woven |= method.getName().contains("aroundBody");
        }
        assertTrue(woven);
        assertTrue(AbrUtils.INSTANCE.areLibrariesIncluded(DependencyRegistry.INSTANCE.getAdLibraryNames()));
        assertFalse(AbrUtils.INSTANCE.areLibrariesIncluded(Arrays.asList(DependencyRegistry.mobileAdsClassName, "no.such.Library")));
    }
}
