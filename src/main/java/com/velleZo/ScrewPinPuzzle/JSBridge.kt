/*
 * Exposes methods to JavaScript in a WebView. call and callWithBack forward a request name, along
 * with a callback name or an empty string, to sendData.
 */
package com.velleZo.ScrewPinPuzzle

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface

class JSBridge {
    /**
     * This is lateinit, so a page call made before it is assigned throws.
     */
    lateinit var sendData:(String,String) -> Unit
    lateinit var activity:Activity

    @JavascriptInterface
    fun clickOnAndroid(){
        Log.i("cc_log","点击了")
    }
    
    @JavascriptInterface
    fun call(requestName:String){
        Log.i("cc_log","请求了call:${requestName}")

        sendData(requestName,"")
    }

    @JavascriptInterface
    fun callWithBack(requestName:String,callBackName:String){
        Log.i("cc_log","请求了callWithBack:${requestName}")

        sendData(requestName,callBackName)
    }
}
