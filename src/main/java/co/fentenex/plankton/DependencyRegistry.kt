/*
 * Fully qualified class names grouped by dependency, used at runtime to tell whether the ad,
 * Firebase or play services libraries are present. Each group's list is checked class by class, so
 * a group counts as present only when every listed class can be loaded. Methods annotated with a
 * dependency type run only when that type's list passes; otherwise they return a default value.
 * The Unity player name decides whether the code is running inside Unity.
 */
package co.fentenex.plankton

object DependencyRegistry {
    //region Non-library classes
    const val unityPlayerClassName = "com.unity3d.player.UnityPlayer"
    const val taskClassName = "Task"
    //endRegion.

    //region Ad library names
    const val mobileAdsClassName = "com.google.android.gms.ads.MobileAds"
    const val adViewClassName = "com.google.android.gms.ads.AdView"
    const val adRequestClassName = "com.google.android.gms.ads.AdRequest"
    const val adSizeClassName = "com.google.android.gms.ads.AdSize"
    const val adListenerClassName = "com.google.android.gms.ads.AdListener"
    const val loadAdErrorClassName = "com.google.android.gms.ads.LoadAdError"
    const val fullScreenContentCallbackClassName =
        "com.google.android.gms.ads.FullScreenContentCallback"
    const val interstitialAdClassName =
        "com.google.android.gms.ads.interstitial.InterstitialAd"
    const val interstitialAdLoadCallbackClassName =
        "com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback"
    const val rewardedAdClassName = "com.google.android.gms.ads.rewarded.RewardedAd"
    const val rewardedAdLoadCallbackClassName =
        "com.google.android.gms.ads.rewarded.RewardedAdLoadCallback"

    /**
     * Eleven names. The check stops at the first class that fails to load, so a missing early
     * entry means the later ones are never tried.
     */
    val adLibraryNames: List<String> = listOf(
        mobileAdsClassName,
        adViewClassName,
        adRequestClassName,
        adSizeClassName,
        adListenerClassName,
        loadAdErrorClassName,
        fullScreenContentCallbackClassName,
        interstitialAdClassName,
        interstitialAdLoadCallbackClassName,
        rewardedAdClassName,
        rewardedAdLoadCallbackClassName
    )
    //endRegion.

    //region Firebase library names
    const val firebaseKtxClassName = "com.google.firebase.ktx.Firebase"
    const val firebaseAnalyticsClassName = "com.google.firebase.analytics.FirebaseAnalytics"
    const val firebaseRemoteConfigClassName =
        "com.google.firebase.remoteconfig.FirebaseRemoteConfig"
    const val firebaseRemoteConfigSettingsClassName =
        "com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings"

    /**
     * Four names. Because the ktx entry class is included, a build with analytics and remote
     * config but without the Kotlin extensions counts as lacking Firebase.
     */
    val firebaseLibraryNames: List<String> = listOf(
        firebaseKtxClassName,
        firebaseAnalyticsClassName,
        firebaseRemoteConfigClassName,
        firebaseRemoteConfigSettingsClassName
    )
    //endRegion.

    //region Play services library names
    const val googleSignInClassName = "com.google.android.gms.auth.api.signin.GoogleSignIn"
    const val googleSignInAccountClassName =
        "com.google.android.gms.auth.api.signin.GoogleSignInAccount"
    const val googleSignInOptionsClassName =
        "com.google.android.gms.auth.api.signin.GoogleSignInOptions"
    const val gamesClassName = "com.google.android.gms.games.Games"
    const val snapshotsClientClassName = "com.google.android.gms.games.SnapshotsClient"
    const val snapshotClassName = "com.google.android.gms.games.snapshot.Snapshot"
    const val snapshotMetadataClassName = "com.google.android.gms.games.snapshot.SnapshotMetadata"
    const val snapshotMetadataChangeClassName =
        "com.google.android.gms.games.snapshot.SnapshotMetadataChange"

    /**
     * Eight names covering sign-in, the games client and saved-game snapshots. All of them must
     * load before methods gated on play services run.
     */
    val playServicesLibraryNames: List<String> = listOf(
        googleSignInClassName,
        googleSignInAccountClassName,
        googleSignInOptionsClassName,
        gamesClassName,
        snapshotsClientClassName,
        snapshotClassName,
        snapshotMetadataClassName,
        snapshotMetadataChangeClassName
    )
    //endRegion.
}
