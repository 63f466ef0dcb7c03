/*
 * Hosts a web page in an AdvancedWebView and acts as the page's bridge to the device. At startup,
 * onCreate shows progress and calls setUserId, which gets the OneSignal id and the user id and
 * then calls observeNetwork and showSplashAndStart. showSplashAndStart loads the start page with a
 * device query string. The page sends commands by writing console messages, and handleUrlCommand
 * turns these into toasts, dialogs, video, scanner, permission and device queries; answers go back
 * through os_check or QR_SCANED script calls. AdsData from LinkState sets the colours and shows an
 * interstitial, and hdr_full and hdr_hex parameters in page URLs set fullscreen mode and the
 * status bar colour.
 */
package zennoren.mk.recetagatimi

import ads.AdCloseListener
import ads.AdManager
import ads.AdsStorage
import ads.UserIdProvider
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.LocationManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import zennoren.mk.recetagatimi.player.VideoViewActivity
import zennoren.mk.recetagatimi.scanner.ScannerActivity
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.livinglifetechway.quickpermissions_kotlin.util.PermissionCheckerFragment
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.onesignal.OneSignal
import data.LinkState
import databinding.MainBinding
import device.DeviceInfo
import helpers.ScreenUtils
import im.delight.android.webview.AdvancedWebView
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import model.AdsData
import org.json.JSONObject
import utils.DialogHelper
import utils.FilePickerContract
import utils.PermissionStore

class MainActivity : AppCompatActivity(), AdvancedWebView.Listener, AdvancedWebView.CustomLinkListener, SensorEventListener {

    private lateinit var binding: MainBinding
    /**
     * OneSignal user id. setUserId reads it and checkForUserId keeps polling until it is non-null;
     * it feeds the device query and the PlayerID command.
     */
    private var oneSignalId: String? = null
    /**
     * Created only by showInterstitialNow once ads data arrives. While it is null,
     * openInterstitialThenUrl loads URLs straight away.
     */
    private var adManager: AdManager? = null
    /**
     * Holds the pending delayed show of the progress bar. It is non-null only while that post
     * waits, so hideProgress can cancel it.
     */
    private var handler: Handler? = null
    /**
     * Set from AdsStorage in applyWindowColors when stored data exists, or later by
     * onAdsLoadedData. The video launchers check isInitialized; the hdr_hex paths read it inside
     * try blocks.
     */
    private lateinit var adsData: AdsData

    private var userId: String? = null
    /**
     * Built on first read and then fixed, so userId and oneSignalId must be set before that read.
     * If userId is null, the UID value is a fresh random UUID followed by the PlayerID parameter.
     * Example: Android 13 on a touch phone gives
     * ?OS=android&osV=13&AppV=29&Model=<model>&UID=<id>&screenSize=<w>x<h>&deviceType=<type>&touchScreen=true.
     */
    private val deviceQueryLazy = lazy {
        OS_PARAM + Build.VERSION.RELEASE +
                APP_PARAM +
                MODEL_PARAM + Build.MODEL +
                UID_PARAM + (userId ?: (UUID.randomUUID().toString() + PLAYER_ID_PARAM + oneSignalId)) +
                SCREEN_PARAM + DeviceInfo.screenSize(this).run { "${first}x$second" } +
                DEVICE_PARAM + DeviceInfo.deviceType(this) +
                TOUCH_PARAM + packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN).toString()
    }

    /**
     * Height in pixels given to the viewTransition spacer after each page. LayoutTopListener sets
     * it from the top of the visible frame; hdr_full modes 2 and 3 set it to zero.
     */
    internal var topOffset: Int = 0
    /**
     * The origin and callback of a geolocation prompt are held while the system permission dialog
     * is open; onRequestPermissionsResult with request code 1 answers them.
     */
    private var geoOrigin: String? = null
    private var geoCallback: GeolocationPermissions.Callback? = null
    /**
     * WebView upload callback, saved by onShowFileChooser and answered by onFileChosen or
     * onFileChooserResult.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Launched by openFileChooser. The chosen Uri, or null on cancel, goes back to the page.
     */
    private val filePickerLauncher =
        registerForActivityResult(FilePickerContract()) { uri ->
            onFileChosen(uri)
        }
    private val fileChooserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onFileChooserResult(result)
        }
    /**
     * Opens the app details screen. The result is only printed.
     */
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::printResult)
    /**
     * onScanResult handles the result and passes the scanned code back to the page.
     */
    private val scannerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onScanResult(result)
        }

    /**
     * Stays true until the first onPageFinished, which hides the splash and loads the same URL
     * again.
     */
    private var firstLoad: Boolean = true
    private lateinit var sensorManager: SensorManager
    private lateinit var compassSensor: Sensor
    private var mediaPlayer: MediaPlayer? = null
    /**
     * URL of the last HTTP error. If a page then starts with this exact URL, onPageStarted shows
     * the load error dialog instead of loading normally.
     */
    private var failedUrl: String? = null
    /**
     * Set by the retry buttons, so that the next onPageFinished shows the WebView the error dialog
     * hid.
     */
    private var reloadPending: Boolean = false
    /**
     * Kept so that onDestroy can unregister it.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Both video launch methods use this launcher. onVideoResult loads a returned URL or runs a
     * returned command.
     */
    private val videoLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onVideoResult(result)
        }

    /**
     * The order matters: the stored header colour and window colours are applied before any page
     * exists, and showProgress starts the user-id chain that finally loads the WebView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses ads data stored by an earlier run, if any, to colour the status bar before the
        // layout is inflated.
        AdsStorage.current()?.headerHex?.let { ScreenUtils.setStatusBarColor(this, it) }
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyWindowColors()
        showProgress()
        // Starts collecting ads data from LinkState for as long as the activity lives.
        setUpObservers()
    }

    /**
     * Configures the WebView and loads the first page. setUserId calls it only after userId has
     * been fetched.
     */
    private fun showSplashAndStart() {
        binding.progressBar1.visibility = View.VISIBLE
        setUpWebView()
        loadInitialUrl(getDeviceQuery())
    }

    // Checks again every 100 ms while no OneSignal id is known.
    private fun checkForUserId() {
        lifecycleScope.launch {
            delay(100)
            oneSignalId = OneSignal.getDeviceState()?.userId
            // Each retry starts a new coroutine in lifecycleScope, so polling stops when the
            // activity is destroyed.
            if (oneSignalId == null) checkForUserId()
        }
    }

    private fun applyWindowColors() {
        AdsStorage.current()?.let { ads ->
            adsData = ads
            // backgroundColor is stored without the leading '#'; for example 'FFFFFF' becomes
            // '#FFFFFF' before parsing.
            val color = Color.parseColor("#${ads.backgroundColor}")
            window.decorView.setBackgroundColor(color)
            binding.root.setBackgroundColor(color)
        }
        // Keeps the screen on while this activity's window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * True after hdr_full mode 2 or 3. Leaving those modes re-adds the layout listener so that
     * topOffset is measured again.
     */
    private var fullscreen: Boolean = false

    /**
     * Shows the bar, then starts setUserId. setUserId hides the bar while it waits, and
     * showSplashAndStart shows it again.
     */
    fun showProgress() {
        binding.progressBar1.visibility = View.VISIBLE
        setUserId()
    }

    /**
     * Cancels any delayed show first, so a bar scheduled by showProgressDelayed cannot appear
     * after the page has finished.
     */
    private fun hideProgress() {
        handler?.removeCallbacksAndMessages(null)
        handler = null
        binding.progressBar1.visibility = View.GONE
    }

    /**
     * Shows the bar only if loading takes longer than 1 s. Each call replaces the earlier runnable
     * and hideProgress cancels it, so fast pages never flash the bar.
     */
    private fun showProgressDelayed() {
        handler?.removeCallbacksAndMessages(null)
        handler = Handler(Looper.getMainLooper())
        handler?.postDelayed({
            binding.progressBar1.visibility = View.VISIBLE
            handler = null
        }, TimeUnit.SECONDS.toMillis(1))
    }

    /**
     * Sets the spacer to topOffset: 0 in fullscreen modes 2 and 3, otherwise the top edge of the
     * visible frame as last measured.
     */
    private fun updateTransitionHeight() {
        binding.viewTransition.updateLayoutParams { height = topOffset }
    }

    /**
     * Lets content draw under a transparent status bar. Used by hdr_full modes 2 and 3.
     */
    private fun enableFullscreen() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Registers a one-shot LayoutTopListener, which updates topOffset after the next layout pass.
     */
    private fun addKeyboardListener() {
        val content = window.decorView as ViewGroup
        content.viewTreeObserver.addOnGlobalLayoutListener(LayoutTopListener(content, this))
    }

    private fun openAppSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null)
        )

        settingsLauncher.launch(intent)
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW.
     */
    private fun openExternalUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    /**
     * The result arrives in onFileChosen through filePickerLauncher.
     */
    private fun openFileChooser() {
        filePickerLauncher.launch(null)
    }

    /**
     * Same as launchVideo, but also sets videoType to live. Before launching, it stores the
     * current ad manager in DialogHelper.
     */
    private fun launchLiveVideo(videoUrl: String, url: String?, backUrl: String?) {
        DialogHelper.currentAdManager = adManager
        val intent = Intent(this, VideoViewActivity::class.java)
        intent.putExtra("videoURL", videoUrl)
        intent.putExtra("videoType", "live")
        // The banner id and header colour are passed only once ads data exists.
        if (::adsData.isInitialized) {
            intent.putExtra("bannerId", adsData.bannerId)
            intent.putExtra("hdr_hex", adsData.headerHex)
        }
        intent.putExtra("url", url)
        intent.putExtra("back_url", backUrl)
        videoLauncher.launch(intent)
    }

    /**
     * Releases any earlier player first, so only one track plays at a time. prepareAsync keeps the
     * main thread free, and the prepared listener starts playback.
     */
    private fun playMp3(url: String) {
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer().also { it.setDataSource(this, Uri.parse(url)) }
        mediaPlayer?.setOnPreparedListener { it.start() }
        mediaPlayer?.prepareAsync()
    }

    /**
     * Launches the player for a regular video. It passes the return URL and the back URL, and the
     * banner data when it exists.
     */
    private fun launchVideo(videoUrl: String, url: String?, backUrl: String?) {
        DialogHelper.currentAdManager = adManager
        val intent = Intent(this, VideoViewActivity::class.java)
        intent.putExtra("videoURL", videoUrl)
        if (::adsData.isInitialized) {
            intent.putExtra("bannerId", adsData.bannerId)
            intent.putExtra("hdr_hex", adsData.headerHex)
        }
        intent.putExtra("url", url)
        intent.putExtra("back_url", backUrl)
        videoLauncher.launch(intent)
    }

    /**
     * Stores a config address in LinkState: a fixed base64-decoded string followed by the device
     * query. Because it builds the query, userId must already be set.
     */
    private fun loadFallbackUrl() {
        // Once LinkState is ready, further network-available callbacks do nothing.
        if (LinkState.isReady()) return
        LinkState.store(
            String(
                Base64.decode("aHR0cHM6Ly9hcHAuYXJob2xkaW5nLm1rL3JlY2V0YS9hcGlfYW5kcm9pZC5hc3B4", Base64.DEFAULT)
            ) + getDeviceQuery()
        )
    }

    private fun loadInitialUrl(deviceQuery: String) {
        // The start page address is decoded from base64. Its host also decides which incoming
        // links are loaded exactly as given.
        val startUrl = String(
            Base64.decode("aHR0cHM6Ly9hcHAuYXJob2xkaW5nLm1rL3JlY2V0YS9pbmRleC5hc3B4", Base64.DEFAULT)
        )
        // Only the app's own pages come in from another app: they get the page bridge.
        if (intent.data != null && URLUtil.isValidUrl(intent.data.toString()) && intent.data?.host == Uri.parse(startUrl).host) {
            binding.webView.loadUrl(intent.data.toString())
        } else {
            // Otherwise the start page loads with the device query appended, for example
            // <start>?OS=android&osV=13&....
            binding.webView.loadUrl(startUrl + deviceQuery)
        }
        // If the intent carries a Firebase dynamic link, onAppLinkData later replaces the page
        // with it.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(this) { onAppLinkData(it) }
    }

    private fun setUpObservers() {
        lifecycleScope.launchWhenCreated {
            // Each AdsData the flow emits is passed through AdsResultCollector to onAdsLoadedData.
            LinkState.flow().collectLatest { AdsResultCollector(this@MainActivity, it).collectValue() }
        }
    }

    /**
     * On API 24 and later, loadFallbackUrl runs each time a default network becomes available; on
     * older versions it runs once, right away.
     */
    private fun observeNetwork() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    loadFallbackUrl()
                }
            }.also { networkCallback = it })
        } else {
            loadFallbackUrl()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setUpWebView() {
        binding.webView.apply {
            // Passing true also clears the disk cache, so every start fetches the page content
            // again.
            clearCache(true)
            setCookiesEnabled(true)
            setThirdPartyCookiesEnabled(true)
            settings.javaScriptEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            isVerticalScrollBarEnabled = false
            settings.domStorageEnabled = true
            settings.userAgentString = getString(R.string.cuagnt)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Stops Android 13 and later from darkening the page automatically.
                settings.isAlgorithmicDarkeningAllowed = false
            }
            // This activity receives custom links, page events and downloads through these
            // listeners.
            setCustomLinkListener(this@MainActivity)
            setListener(this@MainActivity, this@MainActivity)

            webChromeClient = object : WebChromeClient() {
                override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                    // Every console message is treated as a possible command. Returning true marks
                    // the message as handled.
                    handleUrlCommand(consoleMessage.message())
                    return true
                }

                override fun onGeolocationPermissionsShowPrompt(
                    origin: String?,
                    callback: GeolocationPermissions.Callback?
                ) {
                    // Clears the pending request first, so an older callback is not answered with
                    // this request's result.
                    geoOrigin = null
                    geoCallback = null

                    if (ContextCompat.checkSelfPermission(
                            this@MainActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                            this@MainActivity,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // Both location permissions are held, so the origin is allowed at once.
                        // Passing retain=false means WebView asks again next time.
                        callback?.invoke(origin, true, false)
                        return
                    }

                    // False rationale for both permissions covers the first request and a
                    // permanent denial; in both cases the system is asked directly.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this@MainActivity, Manifest.permission.ACCESS_FINE_LOCATION
                        ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                            this@MainActivity, Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    ) {
                        geoOrigin = origin
                        geoCallback = callback
                        requestLocationPermission()
                    } else {
                        // Otherwise an explanation is shown first, and the request is sent only
                        // after OK.
                        AlertDialog.Builder(this@MainActivity)
                            .setMessage(R.string.permission_location_rationale)
                            .setPositiveButton(android.R.string.ok) { _, _ ->
                                geoOrigin = origin
                                geoCallback = callback
                                requestLocationPermission()
                            }
                            .show()
                    }
                }

                override fun onPermissionRequest(request: PermissionRequest?) {
                    // Grants only video capture; any() stops at the first camera resource.
                    // Example: a request for video and audio gets video only. Requests without
                    // video go to the default handler, which denies them.
                    val granted = request?.resources?.any {
                        if (it == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                            request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                            true
                        } else false
                    } ?: false
                    if (!granted) super.onPermissionRequest(request)
                }

                override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: FileChooserParams
                ): Boolean {
                    // The saved callback is answered later, from the picker result. Returning true
                    // tells WebView that the app shows the chooser.
                    this@MainActivity.filePathCallback = filePathCallback
                    openFileChooser()
                    return true
                }
            }

            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Applies the spacer height again after every page.
                    updateTransitionHeight()
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    // onReceivedHttpError also fires for sub-resources, so the URL of any failing
                    // request is recorded. onPageStarted compares it with the next page URL.
                    this@MainActivity.failedUrl = request?.url?.toString()
                }
            }
        }
    }

    /**
     * The first call fixes the query for the rest of the activity's life.
     */
    private fun getDeviceQuery(): String = deviceQueryLazy.value

    /**
     * Request code 1 is matched in onRequestPermissionsResult to answer the pending geolocation
     * callback.
     */
    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            1
        )
    }

    /**
     * Reports the magnetic sensor's accuracy once, as compass = LOW, MEDIUM, HIGH or UNKNOWN, then
     * unregisters, so one compass query gives one answer.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        if (sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            val level = when (accuracy) {
                SensorManager.SENSOR_STATUS_UNRELIABLE -> "UNKNOWN"
                SensorManager.SENSOR_STATUS_ACCURACY_LOW -> "LOW"
                SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM -> "MEDIUM"
                SensorManager.SENSOR_STATUS_ACCURACY_HIGH -> "HIGH"
                else -> "UNKNOWN"
            }
            sendOsCheck("compass", null, level)
            sensorManager.unregisterListener(this)
        }
    }

    /**
     * Sensor readings are not used; only accuracy changes are reported.
     */
    override fun onSensorChanged(event: SensorEvent?) {}

    @SuppressLint("NewApi")
    override fun onPause() {
        super.onPause()
    }

    /**
     * Runs the startup chain: read the OneSignal id now, keep polling for it, then wait for
     * UserIdProvider before any URL is built.
     */
    private fun setUserId() {
        oneSignalId = OneSignal.getDeviceState()?.userId
        checkForUserId()
        // Hidden while the user id is awaited. showSplashAndStart shows it again.
        binding.progressBar1.visibility = View.GONE
        lifecycleScope.launch {
            userId = UserIdProvider.getUserId()
            // The device query is built once: the config address waits for the user id.
            observeNetwork()
            showSplashAndStart()
        }
    }

    /**
     * The message prefix picks the branch, and the arguments follow ':', '|' or ','. toast2 is
     * tested before toast because 'toast2|hi' also starts with 'toast'. A missing field throws
     * IndexOutOfBoundsException and a bad number throws NumberFormatException; the catch below
     * logs these and drops the message.
     */
    private fun handleUrlCommand(consoleMessage: String) {
        try {
            when {
                consoleMessage.startsWith("os_check") || consoleMessage.startsWith("os_ask") -> {
                    // Example: 'os_ask:camera' gives command camera with isAsk true, and
                    // 'os_check:battery' reports the battery level.
                    val parts = consoleMessage.split(":")
                    val command = parts[1]
                    val isAsk = parts[0] == "os_ask"
                    handleOsCall(command, isAsk)
                }
                consoleMessage.startsWith("toast2") -> {
                    // Only the text between the first and second '|' is shown. Example:
                    // 'toast2|Saved | ok' shows 'Saved'.
                    showToast(consoleMessage.split("|")[1].trim())
                }
                consoleMessage.startsWith("toast") -> {
                    showShortToast(consoleMessage.split("|")[1].trim())
                }
                consoleMessage.startsWith("dialog") -> DialogHelper.show(
                    this,
                    consoleMessage.split("|")[1].trim()
                )
                consoleMessage.startsWith("IAD") -> {
                    // Format IAD,<url>. The URL loads after the interstitial closes, or at once
                    // when there is no ad manager.
                    openInterstitialThenUrl(consoleMessage.split(",")[1])
                }
                consoleMessage.startsWith("PLAY1") -> {
                    // Format PLAY1,<video>,<url>[,<backUrl>]. parts[2] must exist even if it is
                    // empty, and an invalid URL becomes null.
                    val parts = consoleMessage.split(",")
                    val url = if (URLUtil.isValidUrl(parts[2])) parts[2] else null
                    val backUrl = if (parts.size > 3) parts[3] else null
                    launchLiveVideo(parts[1].trim(), url, backUrl)
                }
                consoleMessage.startsWith("PLAY2") -> {
                    // Same format as PLAY1, but the player opens without the live type.
                    val parts = consoleMessage.split(",")
                    val url = if (URLUtil.isValidUrl(parts[2])) parts[2] else null
                    val backUrl = if (parts.size > 3) parts[3] else null
                    launchVideo(parts[1].trim(), url, backUrl)
                }
                consoleMessage.startsWith("CMD:download") -> {}
                consoleMessage.startsWith("CMD:SHR") -> DialogHelper.share(
                    this,
                    consoleMessage.split("|")[1].trim()
                )
                consoleMessage.startsWith("CMD:EX") -> DialogHelper.openExternal(
                    this,
                    consoleMessage.split("|")[1].trim()
                )
                consoleMessage.startsWith("CMD:hdr_hex") -> {
                    // Stores the new header colour, so later pages without hdr_hex keep it.
                    // adsData must be initialized; otherwise the exception is caught and logged.
                    val hex = consoleMessage.split("|")[1].trim()
                    adsData.headerHex = hex
                    ScreenUtils.setStatusBarColor(this, adsData.headerHex)
                }
                // The audio URL is the text after the first '|', used without trimming.
                consoleMessage.startsWith("CMD:MP3_PLAY") -> playMp3(consoleMessage.split("|")[1])
                consoleMessage.startsWith("CMD:vibrate") -> DeviceInfo.vibrate(
                    this,
                    consoleMessage.split("|")[1].toLong()
                )
                consoleMessage.startsWith("CMD:premissionSettings") -> openAppSettings()
                consoleMessage.startsWith("CMD:QR_SCAN") -> {
                    // Needs seven '|'-separated fields after the command. They are passed in order
                    // to ScannerActivity.createIntent.
                    val d = consoleMessage.split("|")
                    launchScanner(d[1], d[2], d[3], d[4], d[5], d[6], d[7])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Plain queries answer only when ask is false. An ask request is acted on only for onesignal,
     * camera and gps, which go to askPermission. compass ignores ask and starts a sensor read;
     * onAccuracyChanged delivers the answer later. Unknown commands do nothing.
     */
    private fun handleOsCall(command: String, ask: Boolean) {
        when (command) {
            "UID" -> if (!ask) sendOsCheck(
                "UID",
                null,
                userId ?: UUID.randomUUID().toString()
            )
            "screen" -> if (!ask) sendOsCheck(
                "screen",
                null,
                DeviceInfo.screenSize(this).run { "${first}x$second" })
            "OS" -> if (!ask) sendOsCheck("OS", null, "android")
            "volumeLevel" -> if (!ask) sendOsCheck(
                "volumeLevel",
                null,
                DeviceInfo.volume(this)
            )
            "Model" -> if (!ask) sendOsCheck("Model", null, Build.MODEL)
            "osV" -> if (!ask) sendOsCheck("osV", null, Build.VERSION.RELEASE)
            "language" -> if (!ask) sendOsCheck(
                "language",
                null,
                Locale.getDefault().language
            )
            "AppV" -> if (!ask) sendOsCheck("AppV", null, "29")
            "wifi" -> if (!ask) sendOsCheck("wifi", null, DeviceInfo.wifi(this))
            "deviceType" -> if (!ask) sendOsCheck(
                "deviceType",
                null,
                DeviceInfo.deviceType(this)
            )
            "battery" -> if (!ask) sendOsCheck(
                "battery",
                null,
                DeviceInfo.battery(this).toString()
            )
            "charging" -> if (!ask) sendOsCheck(
                "charging",
                null,
                DeviceInfo.charging(this).toString()
            )
            "onVibration" -> if (!ask) sendOsCheck(
                "onVibration",
                null,
                DeviceInfo.vibration(this).toString()
            )
            "touchScreen" -> if (!ask) sendOsCheck(
                "touchScreen",
                null,
                packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN).toString()
            )
            "location" -> if (!ask) {
                val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // Reports whether the GPS provider is switched on. It does not check whether the
                // app holds location permission.
                val enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                sendOsCheck("location", enabled, null)
            }
            "onesignal" -> if (ask) {
                askPermission(command)
            } else {
                // Without ask, reports whether notifications are enabled.
                val granted = DeviceInfo.notificationsEnabled(this)
                sendOsCheck("onesignal", granted, null)
            }
            "compass" -> {
                // On a device without a magnetic sensor getDefaultSensor returns null, and the
                // assignment to the non-null property throws; handleUrlCommand's catch logs it.
                sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
                compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
                sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
            "PlayerID" -> if (!ask) sendOsCheck("PlayerID", null, oneSignalId)
            "camera" -> {
                if (ask) askPermission(command) else {
                    val current = ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                    // Already granted: the page gets 1. Not granted: it gets '2' when no rationale
                    // can be shown any more, otherwise 0.
                    checkPermission(command, current) {
                        sendOsCheck(command, current, if (it) "2" else null)
                    }
                }
            }
            "gps" -> {
                if (ask) askPermission(command) else {
                    val current = ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                    checkPermission(command, current) {
                        // Same encoding as camera: 1 granted, '2' permanently denied, 0 when the
                        // permission can still be asked for.
                        sendOsCheck(command, current, if (it && !current) "2" else null)
                    }
                }
            }
        }
    }

    // Reports a device value or permission state back to the page.
    internal fun sendOsCheck(key: String, granted: Boolean? = null, value: String? = null) {
        // A value takes precedence over granted. Without a value, granted true gives '1' and false
        // or null gives '0'. Example: sendOsCheck("gps", false, "2") runs os_check('gps','2').
        binding.webView.evaluateJavascript(
            "javascript:os_check('" + key + "','" + (value ?: if (granted == true) 1 else 0) + "')",
            null
        )
    }

    /**
     * Decides whether a denied permission can still be asked for. Granted: records state 1 and
     * reports false. Otherwise the quick-permissions fragment, if attached, answers the rationale
     * question; without it, a type not yet marked 2 counts as askable. No rationale means
     * permanently denied, so state 2 is recorded and the callback gets true.
     */
    private fun checkPermission(permissionType: String, current: Boolean, callback: (Boolean) -> Unit) {
        if (current) {
            PermissionStore.record(permissionType, 1)
            callback(false)
            return
        }
        // Any type other than gps or onesignal maps to the camera permission.
        val permission = when (permissionType) {
            "gps" -> Manifest.permission.ACCESS_FINE_LOCATION
            "onesignal" -> Manifest.permission.POST_NOTIFICATIONS
            else -> Manifest.permission.CAMERA
        }
        val showRationale = supportFragmentManager
            .findFragmentByTag(PermissionCheckerFragment::class.java.canonicalName)
            ?.shouldShowRequestPermissionRationale(permission)
            ?: (PermissionStore.state(permissionType) != 2)
        if (!showRationale) PermissionStore.record(permissionType, 2)
        callback(!showRationale)
    }

    private fun askPermission(command: String): Any? {
        // Below Android 13 notifications need no permission: the page gets their state.
        if (command == "onesignal" && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return sendOsCheck(command, DeviceInfo.notificationsEnabled(this), null)
        val permission = if (command == "gps") Manifest.permission.ACCESS_FINE_LOCATION
        else if (command == "onesignal") Manifest.permission.POST_NOTIFICATIONS
        else Manifest.permission.CAMERA
        val message = if (command == "gps") R.string.msg_rational_permission_gps
        else if (command == "onesignal") R.string.msg_rational_permission_storage
        else R.string.msg_rational_permission_camera

        // The block runs only once the permission is granted, and reports 1. A plain denial
        // reports 0. A permanent denial goes through checkPermission, so the page can receive '2'.
        return runWithPermissions(
            permission,
            options = QuickPermissionsOptions(
                rationaleMessage = getString(message),
                permanentDeniedMethod = { checkPermission(command, false, PermissionResultCallback(this, command)) },
                permissionsDeniedMethod = { sendOsCheck(command, false, null) }
            )
        ) {
            sendOsCheck(command, true, null)
        }
    }

    private fun launchScanner(t: String, i: String, tr: String, tca: String, sd: String, ed: String, sound: String) {
        // onScanResult handles the result when the scanner returns.
        scannerLauncher.launch(ScannerActivity.createIntent(this, t, i, tr, tca, sd, ed, sound))
    }

    /**
     * Chooses the status bar colour for a URL: the hdr_hex query value if present and non-empty
     * (also saved into adsData), else the saved adsData.headerHex. Example: '...?hdr_hex=FF0000'
     * saves and applies FF0000; the empty string passed by onBackPressed applies the saved colour
     * again.
     */
    private fun handleHdrHex(newUrl: String) {
        try {
            val hex = if (!newUrl.contains("hdr_hex")) {
                adsData.headerHex
            } else {
                val query = try {
                    Uri.parse(newUrl).getQueryParameter("hdr_hex")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (!query.isNullOrEmpty()) {
                    adsData.headerHex = query
                }
                adsData.headerHex
            }
            ScreenUtils.setStatusBarColor(this, hex)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the window mode from the hdr_full value. Mode 1 uses ScreenUtils fullscreen, 2 draws
     * under a transparent status bar, and 3 also hides the system bars. A missing, blank or other
     * value exits fullscreen. Modes 1 to 3 return early, so hdr_hex is applied only on the exit
     * paths.
     */
    private fun handleHdrFullUrl(newUrl: String) {
        try {
            if (newUrl.contains("hdr_full")) {
                val fullMode = Uri.parse(newUrl).getQueryParameter("hdr_full")
                if (fullMode.isNullOrBlank()) {
                    ScreenUtils.exitFullScreen(this)
                } else {
                    when (fullMode) {
                        "1" -> {
                            ScreenUtils.enterFullScreen(this, binding.root)
                            return
                        }
                        "2" -> {
                            fullscreen = true
                            // A zero offset collapses the spacer, so content starts at the very
                            // top of the screen.
                            topOffset = 0
                            enableFullscreen()
                            return
                        }
                        "3" -> {
                            fullscreen = true
                            topOffset = 0
                            enableFullscreen()
                            WindowCompat.getInsetsController(window, binding.root)?.hide(WindowInsetsCompat.Type.systemBars())
                            return
                        }
                        else -> {
                            // Leaving mode 2 or 3 needs topOffset measured again, so a one-shot
                            // layout listener is added before exiting.
                            if (fullscreen) {
                                addKeyboardListener()
                                fullscreen = false
                            }
                            ScreenUtils.exitFullScreen(this)
                        }
                    }
                }
            } else {
                // A page without hdr_full also leaves fullscreen, measuring topOffset again if
                // mode 2 or 3 was active.
                if (fullscreen) {
                    addKeyboardListener()
                    fullscreen = false
                }
                ScreenUtils.exitFullScreen(this)
            }
            handleHdrHex(newUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun showShortToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showErrorToast(message: String?) {
        // Posts to the main looper, so callers on any thread can show the toast.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides the WebView behind a dialog that cannot be cancelled. Exit finishes the activity;
     * retry reloads, and reloadPending shows the WebView again when a page finishes.
     */
    private fun showLoadError() {
        binding.webView.visibility = View.GONE
        hideProgress()
        AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_warning)
            .setTitle(getString(R.string.error1_title))
            .setMessage(getString(R.string.error1_message))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.error1_positive_button)) { dialog, which ->
                onLoadErrorExit(dialog, which)
            }
            .setNegativeButton(getString(R.string.error1_negative_button)) { dialog, which ->
                onLoadErrorRetry(dialog, which)
            }
            .show()
    }

    @SuppressLint("NewApi")
    override fun onResume() {
        super.onResume()
        // Clears the ad manager's paused and showing flags on return to the screen. onStop sets
        // paused.
        adManager?.let {
            it.setPaused(false)
            it.isAdShowing = false
        }
    }

    private fun onLoadErrorRetry(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        reloadPending = true
        // Clears failedUrl, so that the reload is not taken as the same failing page and the error
        // dialog is not shown again at once.
        failedUrl = null
        binding.webView.reload()
    }

    private fun onLoadErrorExit(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        finish()
    }

    /**
     * Retry for onPageError's dialog. reloadPending brings the WebView back once a page finishes.
     */
    private fun onErrorRetry(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        reloadPending = true
        binding.webView.reload()
    }

    private fun onErrorExit(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        finish()
    }

    /**
     * Releases what the activity registered. The isInitialized check covers runs in which compass
     * was never requested.
     */
    override fun onDestroy() {
        DialogHelper.dismissAll()
        adManager?.destroy()
        mediaPlayer?.release()
        networkCallback?.let { (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it) }
        if (::sensorManager.isInitialized) sensorManager.unregisterListener(this)
        super.onDestroy()
    }

    private fun onFileChosen(uri: Uri?) {
        // Passes a one-element array, or null when nothing was picked.
        filePathCallback?.onReceiveValue(uri?.let { arrayOf(it) })
    }

    /**
     * Answers the upload callback, then resets it, because WebView accepts only one answer per
     * chooser.
     */
    private fun onFileChooserResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val uris = result.data?.data?.let { arrayOf(it) }
            filePathCallback?.onReceiveValue(uris)
        } else {
            filePathCallback?.onReceiveValue(null)
        }
        filePathCallback = null
    }

    /**
     * The player may return a URL to load or a command key for handleUrlCommand, for example
     * 'IAD,<url>'. When both extras are present, url wins.
     */
    private fun onVideoResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data?.hasExtra("url") == true) {
                val url = result.data?.getStringExtra("url") ?: ""
                if (URLUtil.isValidUrl(url)) binding.webView.loadUrl(url)
            } else if (result.data?.hasExtra("key") == true) {
                handleUrlCommand(result.data?.getStringExtra("key")!!)
            }
        }
    }

    private fun onAppLinkData(data: PendingDynamicLinkData?) {
        if (data != null && data.link != null) {
            // Stops the current load, so the dynamic link replaces the start page.
            binding.webView.stopLoading()
            binding.webView.loadUrl(data.link.toString())
        }
    }

    /**
     * Saves the ads data first. A version above the stored one, for example stored 3 and new 4,
     * clears web data; an equal or lower version keeps it. The version must parse as an integer,
     * otherwise the error is shown as a toast after the save. The interstitial is created 50 ms
     * later on the main thread.
     */
    fun onAdsLoadedData(data: AdsData) {
        try {
            adsData = data
            AdsStorage.save(adsData)
            val cached = AdsStorage.storedVersion()
            val version = Integer.parseInt(adsData.version)
            AdsStorage.setVersion(version)
            if (cached < version) ScreenUtils.clearWebData()
            ScreenUtils.setStatusBarColor(this, adsData.headerHex)
            adsData.prepare()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ showInterstitialNow() }, 50)
        } catch (e: Exception) {
            showErrorToast(e.localizedMessage)
        }
    }

    private fun onScanResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        val data = result.data ?: return
        // Both extras are required; otherwise nothing is sent to the page.
        if (data.hasExtra("SCAN_TYPE") && data.hasExtra("CODE")) {
            val code = data.getStringExtra("CODE")
            val type = data.getStringExtra("SCAN_TYPE")
            // Scanned text is quoted so it cannot break out of the script call.
            binding.webView.evaluateJavascript(
                "javascript:QR_SCANED(${JSONObject.quote(code.toString())},${JSONObject.quote(type.toString())})",
                null
            )
        }
    }

    private fun printResult(result: ActivityResult) {
        print(result)
    }

    /**
     * With an ad manager, the URL waits for the interstitial's close callback, and the progress
     * bar appears if that takes over 1 s. The listener clears itself, so one close loads one URL.
     * Without a manager the URL loads at once. Invalid URLs are dropped in both cases.
     */
    private fun openInterstitialThenUrl(url: String) {
        if (adManager != null) {
            showProgressDelayed()
            adManager?.setOnCloseListener(object : AdCloseListener {
                override fun onClosed(success: Boolean) {
                    hideProgress()
                    adManager?.closeListener = null
                    print(success)
                    if (URLUtil.isValidUrl(url)) {
                        binding.webView.loadUrl(url)
                    }
                }
            })
        } else if (URLUtil.isValidUrl(url)) {
            binding.webView.loadUrl(url)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later reads of intent see the new one. The page is not
        // reloaded here.
        setIntent(intent)
    }

    /**
     * Ignores URLs containing 'fb:' and shows no dialog once the activity is finishing or
     * destroyed.
     */
    override fun onPageError(errorCode: Int, description: String?, failingUrl: String) {
        if (!failingUrl.contains("fb:") && !isFinishing && !isDestroyed) {
            binding.webView.visibility = View.GONE
            hideProgress()
            AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_warning)
                .setTitle(getString(R.string.error2_title))
                .setMessage(getString(R.string.error2_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.error2_positive_button)) { dialog, which ->
                    onErrorExit(dialog, which)
                }
                .setNegativeButton(getString(R.string.error2_negative_button)) { dialog, which ->
                    onErrorRetry(dialog, which)
                }
                .show()
        }
    }

    /**
     * AdvancedWebView.onBackPressed returns false after it has gone back in history; the saved
     * header colour is then applied again. True means there is no history left, and the activity
     * handles back normally.
     */
    override fun onBackPressed() {
        // Leaving a page while in fullscreen needs topOffset measured again.
        if (fullscreen) addKeyboardListener()
        if (!binding.webView.onBackPressed()) {
            handleHdrHex("")
        } else {
            super.onBackPressed()
        }
    }

    override fun onDownloadRequested(
        url: String?,
        suggestedName: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {
        // Queues the file with DownloadManager into the public Downloads folder. The file name is
        // guessed from the URL, Content-Disposition and MIME type, and a notification appears when
        // the download completes.
        val request = DownloadManager.Request(Uri.parse(url))
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            URLUtil.guessFileName(url, contentDisposition, mimeType)
        )
        val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        dm.enqueue(request)
        Toast.makeText(applicationContext, "Po Shkarkohet", Toast.LENGTH_LONG).show()
    }

    /**
     * There are three cases. YouTube URLs open in another app through the redirect prefix, and
     * this load is stopped and backed out. A URL equal to the last HTTP-error URL shows the load
     * error dialog. Any other URL clears the error mark, applies hdr_full and hdr_hex, disables
     * touch and schedules the delayed progress bar.
     */
    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        val pageUrl = url!!
        if (pageUrl.startsWith("https://www.youtub")) {
            openExternalUrl("$YOUTUBE_REDIRECT$pageUrl")
            hideProgress()
            binding.webView.stopLoading()
            binding.webView.onBackPressed()
        } else if (failedUrl == pageUrl) {
            showLoadError()
        } else {
            failedUrl = null
            handleHdrFullUrl(pageUrl)
            // Touch stays off until onPageFinished turns it back on.
            binding.webView.isEnabled = false
            showProgressDelayed()
        }
    }

    /**
     * The key is the text after the first '=', and only 'EX' acts. Example: 'x?type=EX' gives key
     * EX and opens 'x?' once '|' and 'type=EX' are removed.
     */
    override fun onCustomLink(url: String?) {
        val linkUrl = url!!
        val key = linkUrl.substring(linkUrl.indexOf("=") + 1)
        if (key == "EX") DialogHelper.openExternal(this, linkUrl.replace("|", "").replace("type=EX", ""))
    }

    override fun onExternalPageRequest(url: String?) {}

    /**
     * Creates a new AdManager for the current adsData and shows it at once. This replaces the
     * manager held in the field each time ads data arrives.
     */
    private fun showInterstitialNow() {
        adManager = AdManager(this, adsData)
        adManager?.show()
    }

    /**
     * The first finish hides the splash and loads the same URL once more. Touch stays disabled and
     * progress stays pending until that second load finishes.
     */
    override fun onPageFinished(url: String) {
        if (reloadPending) {
            binding.webView.visibility = View.VISIBLE
            reloadPending = false
        }

        // Writes the in-memory cookies to persistent storage.
        CookieManager.getInstance().flush()
        if (firstLoad) {
            binding.splashView.visibility = View.GONE
            firstLoad = false
            binding.webView.loadUrl(url)
        } else {
            binding.webView.isEnabled = true
            hideProgress()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with onResume, which unpauses the ad manager.
        adManager?.setPaused(true)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 comes only from requestLocationPermission. The first result, for fine location,
        // decides the answer, and retain=false is always passed.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                geoCallback?.invoke(geoOrigin, true, false)
            } else {
                geoCallback?.invoke(geoOrigin, false, false)
            }
        }
    }

    companion object {
        /**
         * Query fragments in the order deviceQueryLazy joins them. OS_PARAM starts with '?', so
         * the query must follow a base URL that has no query of its own.
         */
        private const val OS_PARAM = "?OS=android&osV="
        /**
         * The same app version that the AppV command reports.
         */
        private const val APP_PARAM = "&AppV=29"
        private const val MODEL_PARAM = "&Model="
        private const val UID_PARAM = "&UID="
        private const val PLAYER_ID_PARAM = "&PlayerID="
        private const val SCREEN_PARAM = "&screenSize="
        private const val DEVICE_PARAM = "&deviceType="
        private const val TOUCH_PARAM = "&touchScreen="
        /**
         * onPageStarted appends the YouTube URL to this prefix as it is.
         */
        private const val YOUTUBE_REDIRECT = "https://app.example/app_redir.aspx?url="
    }
}
