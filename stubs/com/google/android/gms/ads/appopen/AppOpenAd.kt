// Stand-in for Google Mobile Ads' app-open ad (see ../Ads.kt).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdStandIn
import com.google.android.gms.ads.FullScreenAd

class AppOpenAd private constructor() : FullScreenAd() {
    /**
     * Puts nothing on screen, unlike the real SDK; it only posts callbacks.
     */
    fun show(activity: Activity) = present(activity)

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        fun load(context: Context, adUnitId: String, request: AdRequest, orientation: Int,
                 callback: AppOpenAdLoadCallback) = AdStandIn.load(callback) { AppOpenAd() }
    }
}
