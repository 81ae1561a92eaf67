package com.velleZo.ScrewPinPuzzle

import android.os.Looper
import com.google.android.gms.ads.AdStandIn
import com.google.android.gms.ads.appopen.AppOpenAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Its own class, so its own process: ProcessLifecycleOwner lives as long as the process. */
@RunWith(RobolectricTestRunner::class)
class AppOpenAdTest {
    private fun shown() = AdStandIn.shown.filterIsInstance<AppOpenAd>()

    @Test
    fun appOpenAdIsShownAtEachForegroundOneAtATime() {
        val controller = startApp()
        // Two ads were loaded, at start and at ON_START, but one shows while the first is on screen.
        assertEquals(1, shown().size)
        assertSame(controller.get(), shown()[0].shownOver)
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controller.start().resume()
        idle()
        assertEquals(2, shown().size)
        assertNotSame(shown()[0], shown()[1])
        assertFalse(GoogleAds.AppOpenAdManager.isShowingAd)
    }
}
