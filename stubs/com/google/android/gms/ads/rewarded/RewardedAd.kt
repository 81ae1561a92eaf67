// Stand-in for Google Mobile Ads' rewarded ad (see ../Ads.kt): a show earns the reward unless AdStandIn says otherwise.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdStandIn
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardedAd private constructor() : FullScreenAd() {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = present(activity, listener)

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest,
                 callback: RewardedAdLoadCallback) = AdStandIn.load(callback) { RewardedAd() }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()
