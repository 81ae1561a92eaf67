/*
 * Runs a web-based game inside a full-screen WebView, serving its files from packaged assets and
 * linking page scripts to native ads. onCreate sets up the window, then reads a Base64 JSON config
 * that maps request paths to asset file names. The request interceptor uses that map to answer
 * URLs on the mylocalhost.com host with streams from the Game asset folder. Page scripts call the
 * JSBridge registered as Android_CY, whose sendData callback shows interstitial or rewarded ads
 * and answers by evaluating JavaScript. Ads are set up after the page load starts, and pause and
 * resume forward to the game's audio.
 */
package com.velleZo.ScrewPinPuzzle

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.IOException
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

class MainActivity : AppCompatActivity() {
    lateinit var mygameWeb: WebView
    /**
     * Asset name of the encoded game config, read from the Game folder by readGameConfig.
     */
    private val config = "Lq9qm"
    /**
     * Maps each requested path (the URL after the host prefix) to the asset file name that serves
     * it; set only in readGameConfig.
     */
    private lateinit var gameConfigInfo:JSONObject
    private lateinit var mAdView: AdView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // requestFeature must be called before setContentView, because Android rejects it once
        // content has been added.
        this.window.requestFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        hideSystemUI()
        setContentView(R.layout.activity_main)
        // Runs before loadUrl so the lateinit map exists when the interceptor first reads it.
        readGameConfig()
        mygameWeb = findViewById(R.id.gameView)
        mygameWeb.settings.domStorageEnabled = true
        mygameWeb.settings.databaseEnabled = true
        mygameWeb.settings.javaScriptEnabled = true
        mygameWeb.settings.allowContentAccess = true
        mygameWeb.settings.allowFileAccess = true
        mygameWeb.settings.allowFileAccessFromFileURLs = true
        mygameWeb.webChromeClient = WebChromeClient()
        mygameWeb.webViewClient = WebViewClient()
        val bridge = JSBridge()
        // Called with the request name and the name of a JavaScript callback; the work moves to
        // the UI thread because the WebView may only be used there.
        bridge.sendData = { requestName, callBackName ->
            Log.i("cc_logsendData", "$requestName===>>$callBackName")
            runOnUiThread {
                when(requestName) {
                    "nativeShowAdmobInterad" -> {
                        GoogleAds.interstitialAdS.showInter(this)

                        // Known requests return early, so they get no reply through callBackName.
                        return@runOnUiThread

                    }
                    "onShowBannerAD" -> {

                        // The banner request does nothing here except skip the default reply.
                        return@runOnUiThread

                    }
                    "nativeShowAdmobReward" -> {

                        GoogleAds.rewardAds.showReward(this){
                            // Only "200" counts as a finished video; any other value calls
                            // window.videoFailed instead.
                            if (it == "200") {
                                mygameWeb.evaluateJavascript("javascript:window.videoDone()",null)
                            }else {
                                mygameWeb.evaluateJavascript("javascript:window.videoFailed()",null)
                            }
                        }

                        return@runOnUiThread

                    }
                }
                // Unknown requests get a default reply through the given callback
                val map: MutableMap<String, Any> = HashMap()
                // For a callBackName of "onNative" the page runs javascript:onNative({"gType":2}).
                map["gType"] = 2
                val reply = JSONObject(map).toString()
                mygameWeb.evaluateJavascript("javascript:$callBackName($reply)",null)
            }
        }
        mygameWeb.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?,
            ): WebResourceResponse? {
                // Returning null lets the WebView handle favicon requests itself.
                if (request?.url.toString().contains("favicon.ico")) {
                    return null
                } else {
                    Log.i("cc_log11:", request?.url.toString())
                    // Only URLs on this host are served from assets; all others get default
                    // handling.
                    if (request?.url.toString().contains("https://mylocalhost.com/")) {
                        try {
                            val url = request?.url.toString().substring(24)
                            // Turns %20 back into spaces, e.g. "Game/my%20file.png" becomes
                            // "Game/my file.png", before the map lookup.
                            val value = url.replace("%20"," ")
                            val type = try {
                                 gameConfigInfo.getString(value)
                            } catch (_:Exception) {
                                // A path missing from the config map returns null, which leaves
                                // the request to the WebView's default loading.
                                return null
                            }
                            Log.i("cc_log11:", value)
                            Log.i("cc_log11:", type)
                            // Takes the text after the last dot, e.g. "Game/a.b.png" gives "png".
                            val urlType = value.substringAfterLast(".")
                            // The asset opened is the mapped name, while the MIME type below is
                            // chosen from the requested path.
                            val ims = assets.open("Game/$type")
                            when (urlType) {
                                "html" -> {
                                    return WebResourceResponse("text/html", "UTF-8", ims)
                                }
                                "json" -> {
                                    val fileData = ims.bufferedReader().use { it.readText() }
                                    // Keeps only the text before the first CY_INDENTI_RIN marker;
                                    // if the file has no marker, the whole text is kept.
                                    val byt = fileData.split("CY_INDENTI_RIN")[0].toByteArray()
                                    return WebResourceResponse("text/plain","UTF-8",ByteArrayInputStream(byt))
                                }
                                else -> {
                                    // Each test checks whether the extension appears anywhere in
                                    // the path, and the first match wins; e.g. "Game/a.css.map"
                                    // gives urlType "map" but is served as text/css.
                                    when {
                                        value.contains(".css") -> {
                                            return WebResourceResponse("text/css", "UTF-8", ims)
                                        }
                                        value.contains(".png") -> {
                                            return WebResourceResponse("image/png", "UTF-8", ims)
                                        }
                                        value.contains(".js") -> {
                                            return WebResourceResponse("application/x-javascript", "UTF-8", ims)
                                        }
                                        value.contains(".jpg") -> {
                                            return WebResourceResponse("image/jpg", "UTF-8", ims)
                                        }
                                        value.contains(".jpeg") -> {
                                            return WebResourceResponse("image/jpeg", "UTF-8", ims)
                                        }
                                        value.contains(".ico") -> {
                                            return WebResourceResponse("image/png", "UTF-8", ims)
                                        }
                                        value.contains(".mp3")->{
                                            return WebResourceResponse("audio/x-mpeg", "UTF-8", ims)
                                        }
                                        value.contains(".json")->{
                                            return WebResourceResponse("text/plain", "UTF-8", ims)
                                        }
                                        else->{
                                            return WebResourceResponse("text/plain", "UTF-8", ims)
                                        }
                                    }
                                }
                            }
                        } catch (e: IOException) {
                            // An IOException from opening or reading the asset falls back to
                            // default loading of the original URL.
                            Log.i("cc_log11:", e.toString())
                            return super.shouldInterceptRequest(view, request)
                        }
                    } else {
                        return super.shouldInterceptRequest(view, request)
                    }

                }
            }
        }
        mygameWeb.addJavascriptInterface(bridge, "Android_CY")
        // This URL is on the intercepted host, so the page is served from assets by the client
        // above.
        mygameWeb.loadUrl("https://mylocalhost.com/Game/index.html")
        initBannerAd()
        initIntersAd()
        initReward()
    }
    /**
     * Decodes the config asset's Base64 text into JSON; a missing asset, bad Base64 or bad JSON
     * throws here and stops onCreate.
     */
    @OptIn(ExperimentalEncodingApi::class)
    fun readGameConfig() {
        Log.i("cc_log","Game/${config}")
        val ims = assets.open("Game/${config}")
        // The config asset is Base64-encoded JSON
        val fileData = ims.bufferedReader().use { it.readText() }
        Log.i("cc_log",Base64.decode(fileData).decodeToString())
        gameConfigInfo = JSONObject(Base64.decode(fileData).decodeToString())
    }

    fun initBannerAd() {
        // The banner goes into the bannerCon container from the layout before its first ad
        // request.
        val bannerCon = findViewById<ConstraintLayout>(R.id.bannerCon)
        mAdView = GoogleAds.appInnerAds.initBanner(this)
        bannerCon.addView(mAdView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }
    fun initIntersAd() {
        GoogleAds.interstitialAdS.initInter(this)
    }
    fun initReward() {
        GoogleAds.rewardAds.initReward(this)
    }
    override fun onPause() {
        super.onPause()
        // Calls into the game's audio object so music stops while the activity is paused.
        mygameWeb.evaluateJavascript("javascript:cc.currentAudio.getInstance().stopMusic()",null)
    }

    override fun onResume() {
        // Runs before super.onResume and also on the first resume right after onCreate.
        mygameWeb.evaluateJavascript("javascript:cc.currentAudio.getInstance().playMusic()",null)
        super.onResume()
    }

    /**
     * Lets content extend into the display cutout on Android 9 and above, and hides the status and
     * navigation bars; the IMMERSIVE flag keeps them hidden until the user swipes in from an edge.
     */
    private fun hideSystemUI() {
        val attrs = window.attributes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attrs.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}
