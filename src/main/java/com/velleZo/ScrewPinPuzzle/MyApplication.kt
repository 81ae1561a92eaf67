/*
 * Starts the Mobile Ads SDK and loads an app-open ad when the process is created, then asks the
 * app-open ad manager to show it whenever the app returns to the foreground. The class registers
 * itself for activity callbacks, to give the manager the most recently started activity, and as a
 * process lifecycle observer, whose ON_START event calls showAd.
 */
package com.velleZo.ScrewPinPuzzle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.MobileAds

class MyApplication: Application(),Application.ActivityLifecycleCallbacks,
    LifecycleObserver {
    private val adManager = GoogleAds.AppOpenAdManager
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)

        // The empty callback ignores the initialization result.
        MobileAds.initialize(this)
        {}

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        firebaseAny.initFire(this.applicationContext)

        adManager.loadAd(applicationContext)


    }

    /**
     * 当应用跳转到前台会调用这里
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        Log.d("AppOpenAdManager", "onMoveToForeground")
        adManager.showAd()
    }



    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        Log.d("AppOpenAdManager", "执行activity赋值")
        // Set on each activity start, so currentActivity is always the latest started activity.
        adManager.currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
