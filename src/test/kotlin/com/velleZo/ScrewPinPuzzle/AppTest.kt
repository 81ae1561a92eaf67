package com.velleZo.ScrewPinPuzzle

import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceRequest
import androidx.startup.InitializationProvider
import com.google.android.gms.ads.AdStandIn
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** Starts the app as Android does: the manifest's startup provider, then the launcher activity, whose
 * controller runs what its start posts to the main looper. */
fun startApp(): ActivityController<MainActivity> {
    // Startup initializers run first because Android creates content providers before any
    // activity; the authority follows the androidx startup pattern of applicationId plus
    // androidx-startup.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.velleZo.ScrewPinPuzzle.androidx-startup")
    // setup() takes the activity through create, start, resume and visible.
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Returns only the message text, in logging order.
 */
fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val host = "https://mylocalhost.com/"
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * The shadow records the last URL loaded and the last JavaScript evaluated.
     */
    private val web get() = shadowOf(activity.mygameWeb)
    /**
     * This is the object the activity registered with addJavascriptInterface under the name
     * Android_CY.
     */
    private val bridge get() = web.getJavascriptInterface("Android_CY") as JSBridge

    @Before
    fun start() {
        controller = startApp()
    }

    @Test
    fun startOpensTheGameFullScreenWithBannerAndBridge() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals(host + "Game/index.html", web.lastLoadedUrl)
        assertTrue(activity.findViewById<ViewGroup>(R.id.bannerCon).getChildAt(0) is AdView)
        assertNotNull(bridge)
    }

    @Test
    fun bridgeRepliesToUnknownRequestsOnly() {
        // This request gets no reply, so the last script is still the playMusic sent at startup
        // resume.
        bridge.callWithBack("onShowBannerAD", "cb")
        assertEquals(MUSIC_ON, web.lastEvaluatedJavascript)
        bridge.callWithBack("someRequest", "cb")
        assertEquals("javascript:cb({\"gType\":2})", web.lastEvaluatedJavascript)
    }

    @Test
    fun pauseStopsAndResumePlaysTheMusic() {
        controller.pause()
        assertEquals("javascript:cc.currentAudio.getInstance().stopMusic()", web.lastEvaluatedJavascript)
        controller.resume()
        assertEquals(MUSIC_ON, web.lastEvaluatedJavascript)
    }

    /**
     * Calls the client's interceptor directly with a plain GET; a null result lets the WebView
     * load the URL itself.
     */
    private fun serve(url: String) = web.webViewClient.shouldInterceptRequest(activity.mygameWeb, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun mappedPathsAreServedFromAssetsWithTheirTypes() {
        val page = serve(host + "Game/index.html")!!
        assertEquals("text/html", page.mimeType)
        // Bytes are compared as lists because assertEquals compares arrays by identity.
        assertEquals(activity.assets.open("Game/index.html").readBytes().toList(), page.data.readBytes().toList())
        val json = serve(host + "Game/data.json")!!
        assertEquals("text/plain", json.mimeType)
        assertEquals("{\"title\": \"Screw Pin Puzzle\", \"levels\": 3}", json.data.reader().readText())
        assertEquals("image/png", serve(host + "Game/logo.png")!!.mimeType)
        assertEquals("audio/x-mpeg", serve(host + "Game/music.mp3")!!.mimeType)
    }

    @Test
    fun unmappedPathsAndOtherHostsLoadByDefault() {
        assertNull(serve(host + "Game/missing.js"))
        assertNull(serve("https://example.org/Game/index.html"))
    }

    @Test
    fun revenueIsReportedPerImpressionAndInTotalFromOneCent() {
        // The same name is used for the preferences file and its float key.
        val prefs = activity.getSharedPreferences("TaichiTroasCache", 0)
        ShadowLog.clear()
        // 4000 micros is 0.004 USD, below one cent, so it is only added to the cache.
        firebaseAny.sendFireBaseEvent(AdValue(4000, 3))
        assertEquals(listOf("Ad_Impression_Revenue currency=USD, precisionType=PRECISE, value=0.004"), logged("FirebaseAnalytics"))
        assertEquals(0.004f, prefs.getFloat("TaichiTroasCache", -1f), 1e-6f)
        // 7000 micros lifts the total to 0.004 + 0.007 = 0.011, at least 0.01, so the total is
        // logged and the cache resets to 0.
        firebaseAny.sendFireBaseEvent(AdValue(7000, 0))
        val total = logged("FirebaseAnalytics").last()
        assertTrue(total, total.startsWith("Total_Ads_Revenue_001 currency=USD, value="))
        assertEquals(0.011, total.substringAfter("value=").toDouble(), 1e-6)
        assertEquals(0f, prefs.getFloat("TaichiTroasCache", -1f))
    }

    @Test
    fun interstitialIsShownThenTheNextLoadedEvenAfterAFailedLoad() {
        // The first interstitial was loaded during startup.
        val first = GoogleAds.interstitialAdS.mInterstitialAd!!
        // The reload after the show fails once, so a new non-null ad afterwards shows that loading
        // was tried again.
        AdStandIn.failNextLoad = true
        bridge.call("nativeShowAdmobInterad")
        idle()
        assertSame(activity, first.shownOver)
        val next = GoogleAds.interstitialAdS.mInterstitialAd
        assertNotNull(next)
        assertNotSame(first, next)
    }

    @Test
    fun rewardedAdTellsThePageWhetherTheVideoWasWatched() {
        bridge.call("nativeShowAdmobReward")
        idle()
        assertEquals("javascript:window.videoDone()", web.lastEvaluatedJavascript)
        // With no ad held, the failure reply comes at once, before idle, and a new load begins.
        GoogleAds.rewardAds.rewardedAd = null
        bridge.call("nativeShowAdmobReward")
        assertEquals("javascript:window.videoFailed()", web.lastEvaluatedJavascript)
        idle()
        assertNotNull(GoogleAds.rewardAds.rewardedAd)
        // Each pass loads an ad and then sets a flag. closeNextEarly withholds the reward and
        // failNextShow makes the show fail, and both must end in videoFailed plus a freshly loaded
        // ad.
        for (closedEarlyOrNotShown in listOf({ AdStandIn.closeNextEarly = true }, { AdStandIn.failNextShow = true })) {
            bridge.call("nativeShowAdmobReward")
            idle()
            val used = GoogleAds.rewardAds.rewardedAd!!
            closedEarlyOrNotShown()
            bridge.call("nativeShowAdmobReward")
            idle()
            assertEquals("javascript:window.videoFailed()", web.lastEvaluatedJavascript)
            assertNotSame(used, GoogleAds.rewardAds.rewardedAd)
            assertNotNull(GoogleAds.rewardAds.rewardedAd)
        }
    }

    @Test
    fun bannerIsLoadedAtStartAndItsRevenueReported() {
        assertEquals(1, logged("ad_price").size)
        val logs = ShadowLog.getLogs()
        // The Firebase revenue log comes directly after the ad_price entry.
        assertEquals("FireBaseLog:", logs[logs.indexOfFirst { it.tag == "ad_price" } + 1].tag)
    }

    private companion object {
        const val MUSIC_ON = "javascript:cc.currentAudio.getInstance().playMusic()"
    }
}
