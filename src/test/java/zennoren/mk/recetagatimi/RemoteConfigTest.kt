/*
 * Robolectric tests of the remote config path. In the first test, a ConfigServer serves a JSON
 * file, and the app launched after AppHost reports the network is expected to colour the status
 * bar, store version 3, and give a later fresh launch that file's window background. The second
 * test feeds AdsData straight into onAdsLoadedData and checks the effect of the version field on
 * cookies, toasts and the stored version.
 */
package zennoren.mk.recetagatimi

import ads.AdsStorage
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.webkit.CookieManager
import data.LinkState
import java.io.File
import model.AdsData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.ConfigServer

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    @Test
    fun configFetchedWhenTheNetworkComesUpColoursTheAppNowAndOnTheNextStart() {
        val file = File.createTempFile("config", ".json")
        file.writeText("""{"backgroundColor":"336699","headerHex":"112233","bannerId":"b1","version":"3"}""")
        ConfigServer(file).use { server ->
            System.setProperty(LinkState.CONFIG_SERVER_PROPERTY, server.address)
            val first = AppHost.launch()
            AppHost.startPage(first.get())
            AppHost.reportNetwork()
            // idleUntil polls until the status bar shows headerHex 112233 from the served JSON;
            // its result is asserted, so a condition never met fails the test.
            assertTrue(AppHost.idleUntil { first.get().window.statusBarColor == Color.parseColor("#112233") })
            assertEquals(3, AdsStorage.storedVersion())
            // The first activity is torn down before the second launch, so backgroundColor 336699
            // must reach the new activity by some route other than the live screen.
            first.pause().stop().destroy()

            val next = AppHost.launch().get()
            assertEquals(Color.parseColor("#336699"), (next.window.decorView.background as ColorDrawable).color)
        }
        file.delete()
    }

    @Test
    fun newerVersionClearsTheWebDataAndABadVersionIsReported() {
        val activity = AppHost.launch().get()
        val cookies = CookieManager.getInstance()
        cookies.setCookie("https://page.example", "a=1")
        // A new version is expected to clear the cookie set just above.
        activity.onAdsLoadedData(AdsData("FFFFFF", "112233", "", "2"))
        assertNull(cookies.getCookie("https://page.example"))

        // The same version a second time is expected to leave the cookie in place.
        cookies.setCookie("https://page.example", "a=1")
        activity.onAdsLoadedData(AdsData("FFFFFF", "112233", "", "2"))
        assertNotNull(cookies.getCookie("https://page.example"))

        // A version that is not a number: settle lets the toast post, the toast must name the bad
        // value, and the stored version stays 2.
        activity.onAdsLoadedData(AdsData("FFFFFF", "112233", "", "two"))
        AppHost.settle()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("two"))
        assertEquals(2, AdsStorage.storedVersion())
    }
}
