/*
 * Robolectric tests of VideoViewActivity as MainActivity starts it. play() launches the main
 * screen, gives it AdsData with header colour 112233, and sends a PLAY command as a page message.
 * It then builds the video activity from the intent MainActivity started for a result. The tests
 * read the player's media item, the lower WebView, the window and the activity result to cover MP4
 * versus HLS playback, commands from the lower page, fullscreen and rotation, leaving with a URL,
 * and the play-error dialog.
 */
package zennoren.mk.recetagatimi

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import model.AdsData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import zennoren.mk.recetagatimi.player.VideoViewActivity

@RunWith(RobolectricTestRunner::class)
class VideoViewActivityTest {
    /** The video screen as MainActivity starts it for the page's PLAY command. */
    private fun play(command: String): ActivityController<VideoViewActivity> {
        val main = AppHost.launch().get()
        AppHost.startPage(main)
        // The header colour 112233 given here is what the video screen's status bar is later
        // expected to show.
        main.onAdsLoadedData(AdsData("FFFFFF", "112233", "banner", "1"))
        AppHost.settle()
        AppHost.page(AppHost.webView(main), command)
        // The command must have started an activity for result; otherwise this access fails with a
        // null pointer.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        // setup() runs create, start, resume and visible, so the returned controller's activity is
        // already on screen.
        return Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup()
    }

    /**
     * Null when the media item carries no MIME type, which the tests take as progressive MP4,
     * while M3U8 marks HLS; each !! fails the test if no player or media item is set.
     */
    private fun mimeType(activity: Activity) =
        activity.findViewById<PlayerView>(R.id.exoPlayerView).player!!.currentMediaItem!!.playbackProperties!!.mimeType

    private fun web(activity: Activity) = activity.findViewById<WebView>(R.id.webView)

    @Test
    fun playsMp4ProgressivelyElseStreamsHlsWithThePageBelow() {
        // With nourl as the page field, the lower page area is expected to be hidden.
        val recorded = play("PLAY2,https://video.example/a.mp4,nourl").get()
        assertNull(mimeType(recorded))
        assertEquals(View.GONE, recorded.findViewById<View>(R.id.webLayout).visibility)
        // An .m3u8 source with a page URL: HLS is expected, and the lower WebView should load that
        // URL.
        val live = play("PLAY1,https://video.example/live.m3u8,https://page.example/live").get()
        assertEquals(MimeTypes.APPLICATION_M3U8, mimeType(live))
        assertEquals("https://page.example/live", shadowOf(web(live)).lastLoadedUrl)
        assertEquals(Color.parseColor("#112233"), live.window.statusBarColor)
    }

    @Test
    fun pageBelowTheVideoTakesItsCommands() {
        val video = play("PLAY1,https://video.example/live.m3u8,https://page.example/live").get()
        // Commands here go to the WebView of the video screen, not to MainActivity's page.
        val page = { message: String -> AppHost.page(web(video), message) }
        page("toast2|Long one")
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        page("dialog|Hello")
        assertEquals("Hello", ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        page("SHR,https://page.example/share")
        assertEquals(Intent.ACTION_CHOOSER, AppHost.nextStartedActivity()!!.action)
        page("hdr_hex,00FF00")
        assertEquals(Color.GREEN, video.window.statusBarColor)
        page("IAD,https://page.example/after-ad")
        assertEquals("https://page.example/after-ad", shadowOf(web(video)).lastLoadedUrl)
        // A second PLAY on the video screen is expected to switch to the MP4 in place; its fourth
        // field is the URL that back then returns in the result.
        page("PLAY2,https://video.example/b.mp4,https://page.example/live,https://page.example/back")
        assertNull(mimeType(video))
        video.onBackPressed()
        assertEquals("https://page.example/back", shadowOf(video).resultIntent.getStringExtra("url"))
    }

    @Test
    fun fullscreenButtonAndRotation() {
        val controller = play("PLAY1,https://video.example/live.m3u8,https://page.example/live")
        val video = controller.get()
        // The test does not rely on the orientation request reconfiguring the activity; it sets
        // the qualifier and delivers configurationChange itself.
        video.findViewById<View>(R.id.btnScreen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+land")
        // A copy of the configuration taken after setQualifiers changed the resources, so the
        // activity sees landscape.
        controller.configurationChange(Configuration(video.resources.configuration))
        assertEquals(View.GONE, video.findViewById<View>(R.id.btnBack).visibility)
        assertEquals(View.GONE, video.findViewById<View>(R.id.webLayout).visibility)
        RuntimeEnvironment.setQualifiers("+port")
        controller.configurationChange(Configuration(video.resources.configuration))
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.btnBack).visibility)
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.webLayout).visibility)
    }

    @Test
    fun backLeavesAndNavigatingElsewhereReturnsThatUrl() {
        // The fourth field gives the URL that back is expected to return with RESULT_OK.
        val back = play("PLAY1,https://video.example/live.m3u8,https://page.example/live,https://page.example/back").get()
        back.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(back).resultCode)
        assertEquals("https://page.example/back", shadowOf(back).resultIntent.getStringExtra("url"))

        val plain = play("PLAY1,https://video.example/live.m3u8,https://page.example/live").get()
        // Calls the page client directly, as if the lower page began loading another URL; the
        // result is expected to carry that URL with no back press.
        shadowOf(web(plain)).webViewClient.onPageStarted(web(plain), "https://page.example/other", null)
        assertEquals("https://page.example/other", shadowOf(plain).resultIntent.getStringExtra("url"))

        // With nourl and no back URL, back is expected to finish with RESULT_CANCELED.
        val leave = play("PLAY2,https://video.example/a.mp4,nourl").get()
        leave.onBackPressed()
        assertTrue(leave.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(leave).resultCode)
    }

    @Test
    fun playErrorShowsDialogThenLeaves() {
        // The file URL points nowhere, so playback is expected to fail; idleUntil waits for the
        // error dialog to be showing.
        val video = play("PLAY2,file:///missing/video.mp4,nourl").get()
        assertTrue(AppHost.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(video.getString(R.string.video_play_error), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // Pressing OK and settling is expected to finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        assertTrue(video.isFinishing)
    }
}
