/*
 * Drives MainActivity under Robolectric. launch builds it from the launcher intent, optionally
 * with a deep-link Uri. The waiting helpers advance the paused main looper's clock in small steps
 * and also sleep in real time, so IO coroutines can post their results in between. page feeds a
 * console message to the chrome client, which the app reads as a command.
 */
package zennoren.mk.recetagatimi

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.WebView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork

/** Runs the app in Robolectric as its host: launches it, plays its page and reports the network. */
object AppHost {
    fun launch(url: String? = null): ActivityController<MainActivity> {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        if (url != null) intent.data = Uri.parse(url)
        // setup takes the activity through creation to a resumed, visible state.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    fun webView(activity: MainActivity): WebView = activity.findViewById(R.id.webView)

    /** Runs the main looper, its clock going on, until the condition holds; ten seconds at most. */
    fun idleUntil(condition: () -> Boolean): Boolean {
        // 1000 rounds of 10 ms looper time make up the ten seconds. The condition is checked after
        // each round, and false means it never held.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Lets the app's posted work and background answers run for a moment. */
    fun settle() {
        // Twenty rounds give 200 ms of looper time and about as much real time, with no condition
        // to stop early.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Waits for the start page, as MainActivity loads it once it has the user id. */
    fun startPage(activity: MainActivity): String {
        idleUntil { shadowOf(webView(activity)).lastLoadedUrl != null }
        return shadowOf(webView(activity)).lastLoadedUrl
    }

    /** The page writes a console message: the app's bridge reads it as a command. */
    fun page(webView: WebView, message: String) {
        shadowOf(webView).webChromeClient!!.onConsoleMessage(ConsoleMessage(message, "page", 1, ConsoleMessage.MessageLevel.LOG))
        // Idling runs whatever the command posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun reportNetwork() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Every callback registered with the connectivity service hears that a network became
        // available.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
    }

    /**
     * Each call removes the intent it returns, so the next call yields the following intent, or
     * null when none is left.
     */
    fun nextStartedActivity(): Intent? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}
