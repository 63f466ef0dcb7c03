/*
 * A manual harness that drives the app under Robolectric and prints what happens, with no
 * assertions. System properties choose an optional config file, start URL and page script. When a
 * config file is given, ConfigServer serves it, the network is reported, and the run waits for
 * AdsStorage to hold a config. After each page line, the looper is settled and Seen prints only
 * what changed since its previous report.
 */
package zennoren.mk.recetagatimi

import ads.AdsStorage
import android.app.Dialog
import android.widget.TextView
import data.LinkState
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ConfigServer

/**
 * Starts the app in its host (README): mvn test -Dtest=StartApp -Dpage=FILE [-Durl=URL] [-Dconfig=FILE].
 * Each line of the page file goes to the app as the page's console message; what came back is printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        val server = System.getProperty("config")?.let { ConfigServer(File(it)) }
        // Set before AppHost.launch below, so the launched app can see the local server's address.
        server?.let { System.setProperty(LinkState.CONFIG_SERVER_PROPERTY, it.address) }
        val activity = AppHost.launch(System.getProperty("url")).get()
        val webView = AppHost.webView(activity)
        val seen = Seen()
        AppHost.startPage(activity)
        if (server != null) {
            AppHost.reportNetwork()
            // The idleUntil result is ignored: if no config arrives, the run goes on and prints
            // whatever state it reached.
            AppHost.idleUntil { AdsStorage.current() != null }
        }
        seen.report(activity)
        System.getProperty("page")?.let { File(it).readLines() }.orEmpty().filter { it.isNotBlank() }.forEach {
            println("page: $it")
            AppHost.page(webView, it)
            AppHost.settle()
            seen.report(activity)
        }
        server?.close()
    }

    /**
     * Remembers what was last printed so each report prints only changes; fields start null or
     * zero, so a first report with nothing loaded prints nothing for the URL or script.
     */
    private class Seen {
        var url: String? = null
        var script: String? = null
        var toasts = 0
        var dialog: Dialog? = null

        fun report(activity: MainActivity) {
            val webView = shadowOf(AppHost.webView(activity))
            // Compared by value, so loading the same URL again between reports prints nothing.
            if (webView.lastLoadedUrl != url) url = webView.lastLoadedUrl.also { println("loaded: $it") }
            if (webView.lastEvaluatedJavascript != script)
                script = webView.lastEvaluatedJavascript.also { println("evaluated: $it") }
            // Tracked by count because the shadow gives only the latest toast's text: two toasts
            // between reports print once, with the second toast's text.
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount()
                println("toast: ${ShadowToast.getTextOfLatestToast()}")
            }
            val latest = ShadowDialog.getLatestDialog()
            // Identity check, so a new Dialog object is printed even when its text matches the
            // previous one.
            if (latest != null && latest !== dialog) {
                dialog = latest
                // Either lookup may find no view, and the missing part then prints as null.
                val title = latest.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text
                val message = latest.findViewById<TextView>(android.R.id.message)?.text
                println("dialog: $title | $message")
            }
            // Loops until nextStartedActivity gives null; each intent prints its class name, or
            // its action when it has no component, with its extras as a map or {} when it has
            // none.
            while (true) {
                val started = AppHost.nextStartedActivity() ?: break
                println("started: ${started.component?.className ?: started.action} ${started.extras?.let { extras -> extras.keySet().associateWith { extras.get(it) } } ?: "{}"}")
            }
        }
    }
}
