/*
 * Loads and shows Google Mobile Ads in four formats: app-open, interstitial, rewarded and banner.
 * Each format lives in its own singleton object, which holds the loaded ad in shared mutable
 * state. Loading is asynchronous, and each load callback stores the ad and attaches a paid-event
 * listener that passes adValue to firebaseAny.sendFireBaseEvent. The interstitial and rewarded
 * objects need initInter or initReward to run first, because showing reuses the stored context to
 * start the next load. Each shown ad is cleared so that it is used once.
 */
package com.velleZo.ScrewPinPuzzle

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class GoogleAds {
    /**
     * Constants shared by every nested object, so all formats log under the same LOG_TAG.
     */
    companion object{
        const val LOG_TAG = "AppOpenAdManager"
        const val rewardID = "YOUR_REWARD_AD_UNIT_ID"
        const val interID = "YOUR_INTERSTITIAL_AD_UNIT_ID"
        const val openAppID = "YOUR_APP_OPEN_AD_UNIT_ID"
        const val bannerID = "YOUR_BANNER_AD_UNIT_ID"
    }

    /**
     * loadAd and showAd call each other: showAd with no ad starts a load, and a load that finishes
     * while nothing is showing calls showAd.
     */
    object AppOpenAdManager {
        /**
         * Assigned from outside this file; while it is null, showAd returns without showing or
         * loading.
         */
        var currentActivity: Activity? = null
        /**
         * True from the show call until the ad is dismissed or fails to show; a load failure also
         * resets it.
         */
        var isShowingAd = false

        /**
         * Holds at most one loaded ad, set in onAdLoaded and cleared after dismissal or a show
         * failure.
         */
        var appOpenAd: AppOpenAd? = null

        /**
         * Load an ad.
         *
         * @param context the context of the activity that loads the ad
         */
        fun loadAd(context: Context) {

            Log.i(LOG_TAG,"初始化")

            val request = AdRequest.Builder().build()
            // The result arrives later in one of the two callbacks below, never as a return value.
            AppOpenAd.load(
                context, openAppID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        Log.d(LOG_TAG, "Ad was loaded.")
                        appOpenAd = ad

                        //监听广告收益
                        appOpenAd!!.setOnPaidEventListener { adValue ->
                            firebaseAny.sendFireBaseEvent(adValue)
                        }

                        // Example: showAd finds no ad and calls loadAd(currentActivity), then
                        // onAdLoaded calls showAd again, and this time it finds the ad.
                        if(!isShowingAd){
                            showAd()
                        }
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.d(LOG_TAG, loadAdError.message)
                        // There is no retry here; the next showAd call starts a new load because
                        // appOpenAd is still null.
                        isShowingAd = false
                    }
                }
            )
        }


        fun showAd() {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                Log.i(LOG_TAG,"正在播放")
                return
            }
            if(currentActivity == null) {
                Log.i(LOG_TAG,"currentActivity为空")
                return
            }
            // If the app open ad is not available yet, load the ad.
            if(appOpenAd == null){
                Log.i(LOG_TAG,"广告为空")
                loadAd(currentActivity!!)
                return
            }

            // The callback must be attached before show so that dismissal or failure resets the
            // state; clearing appOpenAd makes the next showAd load a fresh ad.
            appOpenAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    appOpenAd = null
                    isShowingAd = false
                    Log.d(LOG_TAG, "onAdDismissedFullScreenContent.")

                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    appOpenAd = null
                    isShowingAd = false

                    Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.message)

                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(LOG_TAG, "onAdShowedFullScreenContent.")
                }
            }
            appOpenAd!!.show(currentActivity!!)
            // This is set after show() returns, so it is true before onAdShowedFullScreenContent
            // runs.
            isShowingAd = true
        }
    }

    /**
     * initInter must run before showInter, because it stores the context that every later reload
     * uses.
     */
    object interstitialAdS {
        var currentContext: Context? = null
        var mInterstitialAd: InterstitialAd? = null

        fun initInter(context: Context) {
            currentContext = context
            val request = AdRequest.Builder().build()
            InterstitialAd.load(context,
                interID,
                request,
                object : InterstitialAdLoadCallback() {
                    // On failure it calls initInter again right away with the same context, so
                    // loading repeats until an ad arrives.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(LOG_TAG, adError.toString())
                        mInterstitialAd = null
                        initInter(context)
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.d(LOG_TAG, "Ad was loaded.")
                        mInterstitialAd = interstitialAd

                        //监听广告收益
                        mInterstitialAd!!.setOnPaidEventListener { adValue ->
                            firebaseAny.sendFireBaseEvent(adValue)
                        }
                    }
                })
        }

        fun showInter(currentActivity: Activity) {
            Log.i(LOG_TAG, mInterstitialAd.toString())
            // With no ad stored, its load (or that load's retry) is still under way.
            if (mInterstitialAd == null) return
            mInterstitialAd?.show(currentActivity)
            // Because the ad is cleared right after show, a second showInter before the reload
            // finishes returns at the null check.
            mInterstitialAd = null
            // currentContext comes only from initInter, so initInter must have run before this
            // call. The reload's result replaces mInterstitialAd.
            initInter(currentContext!!)

        }
    }

    /**
     * Follows the same pattern as the interstitial object: initReward stores the context and
     * starts a load, and every outcome of showReward starts the next load.
     */
    object rewardAds {
        var currentContext: Context? = null
        var rewardedAd: RewardedAd? = null

        fun initReward(context: Context) {
            currentContext = context
            val request = AdRequest.Builder().build()
            RewardedAd.load(context,
                rewardID,
                request,
                object : RewardedAdLoadCallback() {
                    // On failure it reloads at once with the same context, so loading repeats
                    // until an ad arrives.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(LOG_TAG, adError.toString())
                        rewardedAd = null
                        initReward(context)
                    }

                    override fun onAdLoaded(ad: RewardedAd) {
                        Log.d(LOG_TAG, "Ad was loaded.")
                        rewardedAd = ad

                        //监听广告收益
                        rewardedAd!!.setOnPaidEventListener { adValue ->
                            firebaseAny.sendFireBaseEvent(adValue)
                        }
                    }
                })
        }

        /**
         * callBack gets "200" only when the user earns the reward, and "201" when no ad is loaded,
         * the ad fails to show or it is closed without a reward. A shown ad is used once.
         */
        fun showReward(currentActivity: Activity, callBack: (String) -> Unit) {
            if (rewardedAd != null) {
                // Both callbacks below capture this flag. If the reward listener runs before
                // dismissal, the dismissal does not also send "201", so the caller gets exactly
                // one result.
                var earned = false
                rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        if (!earned) {
                            // The reload happens here only when no reward was earned; the reward
                            // path reloads on its own.
                            initReward(currentContext!!)
                            callBack.invoke("201")
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        initReward(currentContext!!)
                        callBack.invoke("201")
                    }
                }
                // The reward listener is passed to show(), so it is tied to this single display of
                // the ad.
                rewardedAd?.show(
                    currentActivity, OnUserEarnedRewardListener {
                        earned = true
                        // currentContext must have been set by initReward.
                        initReward(currentContext!!)
                        callBack.invoke("200")
                    })
                // The ad is cleared right after show() and not in the callbacks, so a second
                // showReward during display takes the else branch and gets "201".
                rewardedAd = null
                // 奖励展示成功
            } else {
                // 奖励展示失败
                callBack.invoke("201")
                // "201" is sent first and then a load is started, so a later call may find an ad.
                initReward(currentContext!!)
            }
        }
    }

    /**
     * Creates banner views; the loaded ad state is not tracked here.
     */
    object appInnerAds {
        var adView: AdView? = null

        //广告是否加载完毕
         var bannerIsLoad = false

        //banner加载
        fun initBanner(context: Context): AdView {
            // A new AdView is made on each call, and nothing here loads it, so the caller must
            // place it and request an ad.
            val mAdView = AdView(context)
            mAdView.setAdSize(AdSize.BANNER)
            mAdView.adUnitId = bannerID

            // 设置广告监听器
            mAdView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The paid-event listener is attached only after a successful load, and it is
                    // attached again on every later load of this view.
                    mAdView.setOnPaidEventListener { adValue ->
                        Log.i("ad_price","111")
                        firebaseAny.sendFireBaseEvent(adValue)
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                }
            })
            return mAdView
        }
    }
}
