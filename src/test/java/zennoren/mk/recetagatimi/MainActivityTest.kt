/*
 * Exercises MainActivity end to end. Each test launches it, waits for the start page, then acts as
 * the page: it sends console commands, calls the web view clients directly or returns activity
 * results. It then checks what comes back: evaluated JavaScript, loaded addresses, dialogs,
 * toasts, window state and started intents. The private helpers read these outcomes from the web
 * view's shadow. PermissionStore is written and read directly, either to set up a state or to
 * confirm what the app recorded.
 */
package zennoren.mk.recetagatimi

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.view.WindowInsets
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import model.AdsData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import utils.PermissionStore
import zennoren.mk.recetagatimi.player.VideoViewActivity
import zennoren.mk.recetagatimi.scanner.ScannerActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    private lateinit var web: WebView
    private lateinit var startPage: String

    /**
     * Every test starts from a launched activity whose start page has been loaded, so
     * lastLoadedUrl is already set and the web view clients exist.
     */
    @Before
    fun start() {
        activity = AppHost.launch().get()
        web = AppHost.webView(activity)
        startPage = AppHost.startPage(activity)
    }

    private fun page(message: String) = AppHost.page(web, message)
    /**
     * The app answers the page by evaluating script, so this is the last answer, or null when none
     * was given.
     */
    private fun answer() = shadowOf(web).lastEvaluatedJavascript
    private fun loaded() = shadowOf(web).lastLoadedUrl
    private fun client() = shadowOf(web).webViewClient
    private fun chrome() = shadowOf(web).webChromeClient!!
    /**
     * The latest dialog must be an AlertDialog; dialogText reads its message view.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun dialogText() = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * A minimal GET request for the web view client callbacks. mainFrame defaults to true, so the
     * request stands for the page itself.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun startLoadsTheStartPageWithTheDeviceQuery() {
        val query = Uri.parse(startPage)
        assertEquals("android", query.getQueryParameter("OS"))
        assertEquals("29", query.getQueryParameter("AppV"))
        assertEquals("phone", query.getQueryParameter("deviceType"))
        assertTrue(query.getQueryParameter("UID")!!.isNotEmpty())
        // The splash is still visible here, because only onPageFinished hides it.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.splashView).visibility)
    }

    @Test
    fun deepLinksLoadTheIntentUrlOrTheDynamicLinksTarget() {
        // Same scheme and host as the start page, with path /plain and no query, so the app loads
        // this address unchanged.
        val own = Uri.parse(startPage).buildUpon().clearQuery().path("/plain").build().toString()
        assertEquals(own, AppHost.startPage(AppHost.launch(own).get()))
        // A link on another host is not loaded; the start page is loaded instead, so only the part
        // before the query is compared.
        val foreign = AppHost.launch("https://page.example/plain").get()
        assertEquals(startPage.substringBefore('?'), AppHost.startPage(foreign).substringBefore('?'))
        val dynamic = AppHost.launch("https://app.page.link/?link=https%3A%2F%2Fpage.example%2Fdeep").get()
        assertTrue(AppHost.idleUntil { shadowOf(AppHost.webView(dynamic)).lastLoadedUrl == "https://page.example/deep" })
        // Text that is not an address also falls back to the start page.
        val invalid = AppHost.launch("not a url").get()
        assertEquals(startPage.substringBefore('?'), AppHost.startPage(invalid).substringBefore('?'))
    }

    @Test
    fun osCheckAnswersDeviceValues() {
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Volume 5 and the vibrate ringer mode produce the answers "5" for volumeLevel and "true"
        // for onVibration below.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        val metrics = activity.resources.displayMetrics
        mapOf(
            "OS" to "android", "AppV" to "29", "volumeLevel" to "5", "onVibration" to "true",
            "screen" to "${metrics.widthPixels}x${metrics.heightPixels}", "deviceType" to "phone",
            "touchScreen" to "true", "language" to "en"
        ).forEach { (key, value) ->
            page("os_check:$key")
            // Each key comes back through os_check with the key and its value in single quotes;
            // for example, os_check:volumeLevel yields javascript:os_check('volumeLevel','5').
            assertEquals("javascript:os_check('$key','$value')", answer())
        }
    }

    @Test
    fun osCheckAnswersPermissionStates() {
        // Before any grant, the camera answers 0; after the grant it answers 1, and the app
        // records 1 in PermissionStore.
        page("os_check:camera")
        assertEquals("javascript:os_check('camera','0')", answer())
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        page("os_check:camera")
        assertEquals("javascript:os_check('camera','1')", answer())
        assertEquals(1, PermissionStore.state("camera"))
        // A 2 recorded directly in the store is what gps answers, with no request made.
        PermissionStore.record("gps", 2)
        page("os_check:gps")
        assertEquals("javascript:os_check('gps','2')", answer())
    }

    /**
     * Answers the app's last permission request as the system would: result 0 (granted) or -1
     * (denied) for every permission. On a grant, the shadow application grants the permissions
     * first so that later checks agree. settle then lets the app's follow-up run.
     */
    private fun answerPermissionRequest(granted: Boolean) {
        val asked = shadowOf(activity).lastRequestedPermission
        if (granted) shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        val result = if (granted) 0 else -1
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
        AppHost.settle()
    }

    @Test
    fun osAskGrantsDeniesAndPermanentlyDenies() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is lowered to S_V2 for this one command only and restored in finally, so the
        // value cannot carry into later steps or tests. At that level the first ask answers 1 with
        // no request.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        try { page("os_ask:onesignal") } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
        assertEquals("javascript:os_check('onesignal','1')", answer())

        page("os_ask:camera")
        answerPermissionRequest(true)
        assertEquals("javascript:os_check('camera','1')", answer())

        val packages = shadowOf(activity.packageManager)
        // With a rationale due, gps first shows the rationale text. Its positive button leads on
        // to the request, and a denial there answers 0.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        page("os_ask:gps")
        assertEquals(activity.getString(R.string.msg_rational_permission_gps), dialogText())
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        answerPermissionRequest(false)
        assertEquals("javascript:os_check('gps','0')", answer())

        // Without a rationale, a denial counts as permanent: the answer is 2, and 2 is stored.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false)
        page("os_ask:gps")
        answerPermissionRequest(false)
        assertEquals("javascript:os_check('gps','2')", answer())
        assertEquals(2, PermissionStore.state("gps"))
    }

    @Test
    fun uiCommandsReachTheirScreens() {
        page("toast2|Long one")
        assertEquals("Long one", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        page("toast|Short one")
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        page("dialog|Hello")
        assertEquals("Hello", dialogText())
        page("CMD:SHR|https://page.example/share")
        // The share command starts a chooser, and the shared text sits inside the chooser's
        // EXTRA_INTENT.
        val share = AppHost.nextStartedActivity()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://page.example/share", share.getStringExtra(Intent.EXTRA_TEXT))
        page("CMD:EX|https://page.example/out")
        assertEquals(Uri.parse("https://page.example/out"), AppHost.nextStartedActivity()!!.data)
        page("CMD:vibrate|300")
        assertEquals(300L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
        val mp3 = "https://audio.example/a.mp3"
        // The registered fake media is 60 s long and takes 2 s to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(mp3)), ShadowMediaPlayer.MediaInfo(60000, 2000))
        var player: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        // The clock not moving shows that the command returns at once and prepares asynchronously;
        // the test then waits for playback while looper time advances.
        val before = SystemClock.uptimeMillis()
        page("CMD:MP3_PLAY|$mp3")
        assertEquals(before, SystemClock.uptimeMillis())
        assertTrue(AppHost.idleUntil { player!!.isPlaying })
        // premissionSettings opens the app's detail settings screen, started for a result.
        page("CMD:premissionSettings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun harmlessMistakesAreIgnored() {
        // Empty, truncated or unknown commands, and hdr_hex sent before any config is handed over,
        // must have no visible effect: no script answer, no started screen and no finish.
        listOf("", "toast", "PLAY1,x", "CMD:QR_SCAN|a", "os_check", "os_ask:unknown", "CMD:hdr_hex|112233").forEach { page(it) }
        assertNull(answer())
        assertNull(AppHost.nextStartedActivity())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun configuredInterstitialLetsTheUrlLoadAndHeaderFollowsThePage() {
        // Before a config is handed over, IAD loads its address at once.
        page("IAD,https://page.example/no-ad")
        assertEquals("https://page.example/no-ad", loaded())
        // Handing over a config with header 112233 colours the status bar with that value once the
        // posted work has run.
        activity.onAdsLoadedData(AdsData("FFFFFF", "112233", "", "1"))
        AppHost.settle()
        assertEquals(Color.parseColor("#112233"), activity.window.statusBarColor)
        page("IAD,https://page.example/after-ad")
        // With a config present, the address loads only later, so the test waits for it.
        assertTrue(AppHost.idleUntil { loaded() == "https://page.example/after-ad" })
        page("CMD:hdr_hex|00FF00")
        // 00FF00 parses to opaque green, which equals Color.GREEN.
        assertEquals(Color.GREEN, activity.window.statusBarColor)
    }

    @Test
    fun playCommandsStartTheVideoScreenAndItsResultComesBack() {
        // PLAY1 carries a stream address, a page and a back address; the video screen receives
        // videoType live and back_url.
        page("PLAY1,https://video.example/live.m3u8,https://page.example/live,https://page.example/back")
        val live = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(VideoViewActivity::class.java.name, live.component!!.className)
        assertEquals("live", live.getStringExtra("videoType"))
        assertEquals("https://page.example/back", live.getStringExtra("back_url"))
        // With nourl, none of videoType, url or back_url is passed.
        page("PLAY2,https://video.example/a.mp4,nourl")
        val recorded = shadowOf(activity).nextStartedActivityForResult.intent
        assertNull(recorded.getStringExtra("videoType"))
        assertNull(recorded.getStringExtra("url"))
        assertNull(recorded.getStringExtra("back_url"))
        // A returned url is loaded. A returned key is run as a page command, so os_check:OS is
        // answered as if the page had sent it.
        shadowOf(activity).receiveResult(recorded, Activity.RESULT_OK, Intent().putExtra("url", "https://page.example/next"))
        assertEquals("https://page.example/next", loaded())
        shadowOf(activity).receiveResult(recorded, Activity.RESULT_OK, Intent().putExtra("key", "os_check:OS"))
        assertEquals("javascript:os_check('OS','android')", answer())
    }

    @Test
    fun scannedCodeGoesToThePage() {
        // Seven fields follow QR_SCAN. The scanner is then built by hand from the intent the app
        // started, because Robolectric does not launch started activities.
        page("CMD:QR_SCAN|Title|Point at a code|a|b|c|d|0")
        val scan = shadowOf(activity).nextStartedActivityForResult.intent
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, scan).setup().get()
        assertEquals("Title", scanner.title)
        scanner.barcodeResult(BarcodeResult(Result("it's \"x\"", null, null, BarcodeFormat.QR_CODE), null))
        assertTrue(scanner.isFinishing)
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        // Double quotes in the text are escaped with backslashes inside a double-quoted string,
        // and the apostrophe is left alone: it's "x" reaches QR_SCANED as "it's \"x\"", with
        // format QR_CODE.
        assertEquals("javascript:QR_SCANED(\"it's \\\"x\\\"\",\"QR_CODE\")", answer())

        val cancelled = Robolectric.buildActivity(ScannerActivity::class.java, scan).setup().get()
        // Backing out sets no result, so the caller sees RESULT_CANCELED.
        cancelled.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
    }

    /**
     * Reads the decor view's current root insets, so callers settle first to let inset changes
     * apply.
     */
    private fun barVisible(type: Int) = activity.window.decorView.rootWindowInsets.isVisible(type)

    @Test
    fun pageStartFollowsHeaderModesAndRedirectsYoutube() {
        // hdr_full modes: 1 hides only the status bar, and an empty value shows it again. 2 lays
        // the page out under a transparent status bar and disables the web view. 3 also hides the
        // navigation bar.
        client().onPageStarted(web, "https://page.example/a?hdr_full=1", null)
        AppHost.settle()
        assertFalse(barVisible(WindowInsets.Type.statusBars()))
        assertTrue(barVisible(WindowInsets.Type.navigationBars()))
        client().onPageStarted(web, "https://page.example/b?hdr_full=", null)
        AppHost.settle()
        assertTrue(barVisible(WindowInsets.Type.statusBars()))
        client().onPageStarted(web, "https://page.example/c?hdr_full=2", null)
        // Mode 2 is checked without settle, so it takes effect within onPageStarted itself.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, activity.window.decorView.systemUiVisibility)
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        assertFalse(web.isEnabled)
        client().onPageStarted(web, "https://page.example/d?hdr_full=3", null)
        AppHost.settle()
        assertFalse(barVisible(WindowInsets.Type.navigationBars()))
        // A youtube.com watch address is not kept in the web view. It is handed out as an
        // ACTION_VIEW whose data ends with url= followed by the original address.
        client().onPageStarted(web, "https://www.youtube.com/watch?v=1", null)
        val redirect = AppHost.nextStartedActivity()!!
        assertEquals(Intent.ACTION_VIEW, redirect.action)
        assertTrue(redirect.dataString!!.endsWith("url=https://www.youtube.com/watch?v=1"))
    }

    @Test
    fun pageFinishAndErrorsDriveSplashAndDialogs() {
        // The first finish hides the splash; by the second, the progress bar is gone as well.
        client().onPageFinished(web, startPage)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.splashView).visibility)
        client().onPageFinished(web, startPage)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar1).visibility)

        // A 404 on the main frame is only remembered at first; the error1 dialog appears when that
        // page starts.
        client().onReceivedHttpError(web, request("https://page.example/missing"), WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null))
        client().onPageStarted(web, "https://page.example/missing", null)
        assertEquals(activity.getString(R.string.error1_message), dialogText())
        // The negative button reloads the page. The same page starting again then shows no dialog,
        // and finishing it keeps the web view visible.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHost.settle()
        assertEquals(1, shadowOf(web).reloadInvocations)
        client().onPageStarted(web, "https://page.example/missing", null)
        assertFalse(latestDialog().isShowing)
        client().onPageFinished(web, "https://page.example/missing")
        assertEquals(View.VISIBLE, web.visibility)

        // A host lookup failure shows the error2 dialog at once, and its negative button reloads
        // again, for two reloads in total.
        client().onReceivedError(web, request("https://page.example/down"), object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        })
        assertEquals(activity.getString(R.string.error2_message), dialogText())
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHost.settle()
        assertEquals(2, shadowOf(web).reloadInvocations)
        client().onPageFinished(web, "https://page.example/down")
        assertEquals(View.VISIBLE, web.visibility)

        // An address with type=EX is taken over (true) and opened outside with the type parameter
        // removed, which leaves the trailing '?'. A positive click on the latest dialog then
        // finishes the activity.
        assertTrue(client().shouldOverrideUrlLoading(web, request("https://page.example/app?type=EX")))
        assertEquals("https://page.example/app?", AppHost.nextStartedActivity()!!.dataString)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun downloadIsQueued() {
        shadowOf(web).downloadListener.onDownloadStart("https://page.example/f.pdf", "agent", "", "application/pdf", 10)
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        assertEquals("Po Shkarkohet", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Single open mode accepting any type, which is enough for the app to launch its picker.
     */
    private val anyFile = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("*/*")
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    @Test
    fun fileChooserHandsThePickedFileOrNone() {
        // chosen starts as an empty array rather than null, so the final null proves that the
        // cancel was delivered as null.
        var chosen: Array<Uri>? = emptyArray()
        val callback = ValueCallback<Array<Uri>> { chosen = it }
        chrome().onShowFileChooser(web, callback, anyFile)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // A picked Uri arrives as a one-element array.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/1")))
        assertEquals(Uri.parse("content://files/1"), chosen!!.single())
        chrome().onShowFileChooser(web, callback, anyFile)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(chosen)
    }

    @Test
    fun geolocationPromptAndCameraCapture() {
        var allowed: Boolean? = null
        val callback = GeolocationPermissions.Callback { _, allow, _ -> allowed = allow }
        // The location prompt asks under request code 1. Granting both requested permissions (0,
        // 0) makes the callback allow.
        chrome().onGeolocationPermissionsShowPrompt("https://page.example", callback)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(1, asked.requestCode)
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(0, 0))
        assertEquals(true, allowed)

        var granted: Array<String>? = null
        // A page request for video capture is granted with exactly that resource.
        chrome().onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://page.example")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources }
            override fun deny() {}
        })
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, granted!!.single())
    }

    @Test
    fun backGoesBackInHistoryElseLeaves() {
        // Two history entries let the first back press step back in the web view without
        // finishing; with no history left, the second back press finishes the activity.
        shadowOf(web).pushEntryToHistory(startPage)
        shadowOf(web).pushEntryToHistory("https://page.example/second")
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
