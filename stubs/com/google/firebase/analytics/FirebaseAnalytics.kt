// Stand-in for Firebase Analytics, which no registry here serves: it writes each event, with every
// parameter, to the log under the tag FirebaseAnalytics and sends nothing anywhere.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics {
    fun logEvent(name: String, params: Bundle) {
        Log.i("FirebaseAnalytics", "$name " + params.keySet().sorted().joinToString { "$it=${params.get(it)}" })
    }
}
