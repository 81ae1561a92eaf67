// Stand-in for Google Mobile Ads' interstitial ad (see ../Ads.kt).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdStandIn
import com.google.android.gms.ads.FullScreenAd

class InterstitialAd private constructor() : FullScreenAd() {
    fun show(activity: Activity) = present(activity)

    companion object {
        // Ignores the unit ID and request, unlike the real SDK.
        fun load(context: Context, adUnitId: String, request: AdRequest,
                 callback: InterstitialAdLoadCallback) = AdStandIn.load(callback) { InterstitialAd() }
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
