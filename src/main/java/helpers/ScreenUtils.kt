/*
 * Wraps window calls around the page: colouring the status bar, hiding and showing it through the
 * insets controller, and wiping cookies, web storage and cached files.
 */
package helpers

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebStorage
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import zennoren.mk.recetagatimi.App

/** The header (status bar) around the page, and the web data a new config clears. */
object ScreenUtils {
    /** Colours the status bar #hex; a blank hex leaves it as it is. */
    @JvmStatic
    fun setStatusBarColor(activity: Activity, hex: String) {
        if (hex.isBlank()) return
        // Without this flag the window does not draw the status bar background, so the colour set
        // next would not show.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The hex gets a '#' prefix, so "112233" becomes #112233, and an eight-digit value is read
        // with alpha first. Text that parseColor cannot read throws IllegalArgumentException.
        activity.window.statusBarColor = Color.parseColor("#$hex")
    }

    /** Goes full screen: the status bar is hidden. */
    @JvmStatic
    fun enterFullScreen(activity: Activity, root: View) {
        WindowCompat.getInsetsController(activity.window, root)?.hide(WindowInsetsCompat.Type.statusBars())
    }

    /** Leaves full screen: the status bar comes back. */
    @JvmStatic
    fun exitFullScreen(activity: Activity) {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            ?.show(WindowInsetsCompat.Type.statusBars())
    }

    /** Clears the pages' cache, cookies and storage. */
    @JvmStatic
    fun clearWebData() {
        CookieManager.getInstance().removeAllCookies(null)
        WebStorage.getInstance().deleteAllData()
        // Deletes the contents of the cache directory, not the directory itself; with no App
        // instance nothing is deleted. Cookie removal passes no callback, so it completes on its
        // own.
        App.getInstance()?.cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
