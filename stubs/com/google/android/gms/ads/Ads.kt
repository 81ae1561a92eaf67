// Stand-in for Google Mobile Ads, which no registry here serves: only what the app calls. It fetches
// and displays nothing; loads and shows answer later on the main looper, as the real SDK does.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

/** The stand-in's own controls, for tests: not part of the real SDK. */
object AdStandIn {
    /** The next load fails with a LoadAdError. */
    var failNextLoad = false
    /** The next full-screen ad fails to show. */
    var failNextShow = false
    /** The user closes the next full-screen ad before earning its reward. */
    var closeNextEarly = false
    /** What each paid event reports. */
    var paidValue = AdValue(0, 0)
    /** Every full-screen ad shown, in order. */
    val shown = mutableListOf<FullScreenAd>()

    internal fun post(task: () -> Unit) {
        Handler(Looper.getMainLooper()).post(task)
    }

    internal fun load(onLoaded: () -> Unit, onFailed: (LoadAdError) -> Unit) {
        val fail = failNextLoad
        failNextLoad = false
        post { if (fail) onFailed(LoadAdError("No fill")) else onLoaded() }
    }

    internal fun <T> load(callback: AdLoadCallback<T>, newAd: () -> T) =
        load({ callback.onAdLoaded(newAd()) }, callback::onAdFailedToLoad)
}

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) = AdStandIn.post(listener)
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
    }
}

open class AdError(val message: String) {
    override fun toString() = "${javaClass.simpleName}: $message"
}

class LoadAdError(message: String) : AdError(message)

class AdValue(val valueMicros: Long, val precisionType: Int)

fun interface OnPaidEventListener {
    fun onPaidEvent(value: AdValue)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward()
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}

/** A banner: an empty view of its ad size. loadAd reports loaded, then one paid event. */
class AdView(context: Context) : View(context) {
    var adUnitId: String? = null
    private var size = AdSize(0, 0)
    private var listener: AdListener? = null
    private var paidListener: OnPaidEventListener? = null

    fun setAdSize(adSize: AdSize) {
        size = adSize
    }

    fun setAdListener(adListener: AdListener) {
        listener = adListener
    }

    fun setOnPaidEventListener(paid: OnPaidEventListener?) {
        paidListener = paid
    }

    fun loadAd(request: AdRequest) = AdStandIn.load({
        listener?.onAdLoaded()
        AdStandIn.post { paidListener?.onPaidEvent(AdStandIn.paidValue) }
    }, { listener?.onAdFailedToLoad(it) })

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension((size.width * density).toInt(), (size.height * density).toInt())
    }
}

/** Stand-in base of the full-screen ads: a show reports shown, one paid event, the reward, dismissed;
 * or that it failed to show. */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var shownOver: Activity? = null
        private set
    private var paidListener: OnPaidEventListener? = null

    fun setOnPaidEventListener(paid: OnPaidEventListener?) {
        paidListener = paid
    }

    protected fun present(activity: Activity, reward: OnUserEarnedRewardListener? = null) {
        val fail = AdStandIn.failNextShow
        val early = AdStandIn.closeNextEarly
        AdStandIn.failNextShow = false
        AdStandIn.closeNextEarly = false
        if (fail) return AdStandIn.post { fullScreenContentCallback?.onAdFailedToShowFullScreenContent(AdError("Show failed")) }
        shownOver = activity
        AdStandIn.shown += this
        AdStandIn.post { fullScreenContentCallback?.onAdShowedFullScreenContent() }
        AdStandIn.post { paidListener?.onPaidEvent(AdStandIn.paidValue) }
        if (reward != null && !early) AdStandIn.post { reward.onUserEarnedReward() }
        AdStandIn.post { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
    }
}
