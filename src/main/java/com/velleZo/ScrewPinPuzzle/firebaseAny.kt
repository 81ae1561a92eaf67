/*
 * Turns each ad's paid value into Firebase Analytics revenue events. initFire sets up the
 * preferences store, its editor and the analytics instance, and must run before sendFireBaseEvent,
 * which uses those lateinit fields. Each call logs the single impression, then adds its value to a
 * running total kept in preferences, logging and zeroing that total once it reaches one cent.
 */
package com.velleZo.ScrewPinPuzzle

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log

import com.google.android.gms.ads.AdValue
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object firebaseAny {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    var TAG: String =   "FireBaseLog:"
    lateinit var taichiPref: SharedPreferences

    lateinit var taichiSharedPreferencesEditor: SharedPreferences .Editor
    fun initFire(context: Context){
        // One key names both the preferences file and the float entry holding the running total.
        taichiPref = context.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE)
        taichiSharedPreferencesEditor = taichiPref.edit()
        firebaseAnalytics = Firebase.analytics
    }

    //计算单次广告收益金额，累计收益满0.01后上报并清零
    fun sendFireBaseEvent(adValue: AdValue) {
        // Micros are millionths of the currency unit, so 4000 micros gives 0.004.
        val taichiAdValue: Double =  adValue.valueMicros / 1000000.0
        Log.i(TAG,"当前价值："+taichiAdValue)
        val bundle = Bundle()
        bundle.putDouble("value", taichiAdValue)
        bundle.putString("currency", "USD")
        val precisionType = when (adValue.precisionType) {
            0 -> "UNKNOWN"
            1 -> "ESTIMATED"
            2 -> "PUBLISHER_PROVIDED"
            3 -> "PRECISE"
            else -> "Invalid"
        }
        bundle.putString("precisionType", precisionType)
        firebaseAnalytics.logEvent("Ad_Impression_Revenue", bundle)
        val pastTU = taichiPref.getFloat("TaichiTroasCache", 0F)
        // For example, a stored 0.007 plus 0.004 gives 0.011, which crosses the threshold, so
        // 0.011 is logged and the total resets.
        val nowSumTU = pastTU + taichiAdValue
        Log.i(TAG,"累计价值："+pastTU)
        if (nowSumTU >= 0.01) {
            Log.i(TAG,"累计价值超过1美分，上传")
            val bundle1 = Bundle()
            bundle1.putDouble("value", nowSumTU)
            bundle1.putString("currency", "USD")
            firebaseAnalytics.logEvent("Total_Ads_Revenue_001", bundle1)

            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", 0F)
        }else{
            Log.i(TAG,"累计价值未超过1美分，不上传")
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", nowSumTU.toFloat())
        }
        // commit writes synchronously, so the next call reads the updated total.
        taichiSharedPreferencesEditor.commit()
    }



}
