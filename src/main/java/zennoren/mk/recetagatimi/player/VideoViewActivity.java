/*
 * Plays a video stream with ExoPlayer, optionally above a web page shown in an AdvancedWebView.
 * onCreate reads the intent extras (stream URL, type, page URL, back URL, header colour), picks a
 * layout and calls setupPlayer. When a page URL exists, setupPlayer loads that page; it then
 * builds a progressive source for .mp4 links or an HLS source otherwise, and starts playback. The
 * page controls the activity by writing console messages, which handleCommand turns into toasts,
 * dialogs, interstitial ads, new streams, sharing, external opening or a status-bar colour.
 * Leaving the page's URL, or pressing back, ends the activity and can hand a URL back to the
 * caller. Orientation changes switch between fullscreen playback and the split player and page
 * view.
 */
package zennoren.mk.recetagatimi.player;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import ads.AdManager;
import helpers.ScreenUtils;
import im.delight.android.webview.AdvancedWebView;
import utils.DialogHelper;

public class VideoViewActivity extends AppCompatActivity implements AdvancedWebView.Listener, AdvancedWebView.CustomLinkListener {


    private ImageView screenButton;

    /**
     * Either "live" or null; "live" selects the live layout and a seek to position 0 after each
     * setup.
     */
    private String videoType = null;

    private String videoUrl;

    PlayerView playerView;

    private SimpleExoPlayer player;

    private ImageView backButton;

    private FrameLayout webLayout;

    /**
     * URL of the companion web page; null or empty means the player fills the screen and no page
     * is shown.
     */
    private String url;

    private String bannerId="";

    private ImageButton pauseButton;

    private ImageButton playButton;

    private ProgressBar webProgress;

    private RelativeLayout rootLayout;

    /**
     * Status-bar colour as hex digits, applied only while a page is shown; it can be overridden by
     * the "hdr_hex" extra.
     */
    private String hdrHex="000000";

    /**
     * URL returned to the caller by returnToCaller, when it is a valid URL.
     */
    private String backUrl;

    private AdvancedWebView webView;



    /**
     * If no AdManager exists yet, the call re-posts itself every 500 ms on the main looper until
     * DialogHelper.currentAdManager is set. Once an interstitial is shown, its callback loads the
     * URL.
     */
    private void showAdThenLoad(String url) {
         AdManager ad = DialogHelper.currentAdManager;
        if (ad != null)
            ad.showInterstitial(consent -> loadUrlAfterAd(ad, url, consent));
        else {
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(() -> retryShowAd(url), 500);
        }
    }

    /**
     * Pressing Ok dismisses the dialog and also finishes the activity, which is how playback
     * errors end the screen.
     */
    private void showDialog(String message) {
        new AlertDialog.Builder(VideoViewActivity.this)
                .setMessage(message)
                .setPositiveButton(
                        "Ok",
                        (dialog, whichButton) -> onDialogOkClicked(dialog, whichButton))
                .create()
                .show();
    }

    /**
     * Replaces all system-UI flags with LAYOUT_STABLE alone, which clears the fullscreen and
     * immersive flags set for landscape.
     */
    private void showSystemUi() {
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private void showShortToast(String message) {
        Toast.makeText(VideoViewActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    private void showLongToast(String message) {
        Toast.makeText(VideoViewActivity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Any orientation other than portrait, including undefined, shows the exit-fullscreen icon.
     */
    private void updateFullScreenIcon() {
        screenButton.setImageResource(isLandscape()
                ? zennoren.mk.recetagatimi.R.drawable.ic_exit_full_screen
                : zennoren.mk.recetagatimi.R.drawable.ic_full_screen);
    }

    /**
     * These static bridges let the anonymous WebChromeClient and player listener reach private
     * methods.
     */
    static void handleConsoleCommand(VideoViewActivity activity, String message) {
        activity.handleCommand(message);
    }

    static void setupPlayerFromEvent(VideoViewActivity activity, boolean isRetry) {
        activity.setupPlayer(isRetry);
    }

    static void showDialogFromEvent(VideoViewActivity activity, String message) {
        activity.showDialog(message);
    }

    // Commands are sent by the loaded page through console messages.
    private void handleCommand(String message) {
        // Each command is a prefix plus fields: toast2, toast and dialog split on "|", the rest on
        // ",", and the second field is the argument. "toast2" must be tested before "toast",
        // because it also starts with "toast"; for example "toast2|Hi " shows a long toast with
        // "Hi".
        try {
            if (message.startsWith("toast2")) {
                showLongToast((message.split("\\|")[1]).trim());
            } else if (message.startsWith("toast")) {
                showShortToast((message.split("\\|")[1]).trim());
            } else if (message.startsWith("dialog")) {
                DialogHelper.show(VideoViewActivity.this, (message.split("\\|")[1]).trim());
            } else if (message.startsWith("IAD")) {
                // The IAD URL is not trimmed before it is loaded after the ad.
                String url = message.split(",")[1];
                showAdThenLoad(url);
            } else if (message.startsWith("PLAY1")) {
                String[] parts = message.split(",");
                // Format "PLAY1,stream,page": the stream field is trimmed, and the page field is
                // kept only if URLUtil accepts it, otherwise null, which hides the web panel.
                playLive(parts[1].trim(), URLUtil.isValidUrl(parts[2]) ? parts[2] : null);
            } else if (message.startsWith("PLAY2")) {
                String[] parts = message.split(",");
                playRecorded(parts[1].trim(), URLUtil.isValidUrl(parts[2]) ? parts[2] : null);
                // An optional fourth field replaces backUrl, but only when it is a valid URL.
                if (parts.length > 3 && URLUtil.isValidUrl(parts[3]))
                    backUrl = parts[3];
            } else if (message.startsWith("SHR")) {
                String url = message.split(",")[1];
                DialogHelper.share(VideoViewActivity.this, url.trim());
            } else if (message.startsWith("EX")) {
                String pack = message.split(",")[1];
                DialogHelper.openExternal(VideoViewActivity.this, pack.trim());
            } else if (message.startsWith("hdr_hex")) {
                String hex = message.split(",")[1];
                ScreenUtils.setStatusBarColor(VideoViewActivity.this, hex.trim());
            }
        } catch (Exception e) {
            // A command with too few fields throws an index exception that ends here, so a
            // malformed command is ignored.
            e.printStackTrace();
        }
    }

    private void returnToCaller() {
        // Without a valid backUrl the activity finishes with no result intent.
        if (URLUtil.isValidUrl(backUrl))
            finishWithUrl(backUrl);
        else finish();
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    private void resizePlayerTo16x9() {
        // The width is divided by 16 and truncated before multiplying by 9: a width of 1080 gives
        // 67.5, truncated to 67, so the height is 603 rather than 607.5.
        int newHeight = (int) (playerView.getWidth() / 16f) * 9;
        playerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
    }

    private void onBackClicked(View v) {
        returnToCaller();
    }

    private void resizePlayerAfterLayout() {
        // Same 16:9 calculation, posted from setupPlayer so that the view has a measured width;
        // before layout, a width of 0 would give height 0.
        int newHeight = (int) (playerView.getWidth() / 16f) * 9;
        playerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
    }

    private void toggleFullScreen(View v) {
        // Requesting an orientation also locks it there; the icon is swapped right away instead of
        // waiting for onConfigurationChanged.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            screenButton.setImageResource(zennoren.mk.recetagatimi.R.drawable.ic_full_screen);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            screenButton.setImageResource(zennoren.mk.recetagatimi.R.drawable.ic_exit_full_screen);
        }
    }

    private void loadUrlAfterAd(AdManager ad, String url, boolean adsConsent) {
        // Clears the manager's pendingAd, then loads the URL whatever the consent value is.
        ad.pendingAd = null;
        System.out.print(adsConsent);
        webView.loadUrl(url);
    }

    private void retryShowAd(String url) {
        showAdThenLoad(url);
    }

    private void onDialogOkClicked(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        finish();
    }

    private void showBanner() {
        AdManager banner = DialogHelper.currentAdManager;
        // Without an AdManager, no banner is loaded and no retry is scheduled.
        if (banner != null)
            banner.loadBanner(findViewById(zennoren.mk.recetagatimi.R.id.adLayout));
    }

    private void playLive(String url, String callerUrl) {
        // The old player is released first; setupPlayer then builds a new one for the new stream.
        releasePlayer();

        this.videoUrl = url;
        this.url = callerUrl;
        videoType = "live";
        // The page is reloaded only when the new caller URL is valid; otherwise setupPlayer
        // switches to the fullscreen player without a page.
        setupPlayer(URLUtil.isValidUrl(callerUrl));
    }

    private void playRecorded(String url, String callerUrl) {
        releasePlayer();

        // A null type means no seek to position 0 after setup, unlike playLive.
        this.videoType = null;
        this.videoUrl = url;
        this.url = callerUrl;
        setupPlayer(URLUtil.isValidUrl(callerUrl));
    }

    private void releasePlayer() {
        // release does not null the field; setupPlayer reassigns it.
        if (player != null)
            player.release();
    }

    private void finishWithUrl(String url) {
        // The caller reads the chosen URL from the "url" extra of the RESULT_OK intent.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("url", url);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage() {
        webProgress = findViewById(zennoren.mk.recetagatimi.R.id.pbWeb);
        webView = findViewById(zennoren.mk.recetagatimi.R.id.webView);
        webView.setCookiesEnabled(true);
        webView.setThirdPartyCookiesEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        // The user agent is read from a string resource.
        webView.getSettings().setUserAgentString(VideoViewActivity.this.getString(zennoren.mk.recetagatimi.R.string.cuagnt));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            webView.getSettings().setAlgorithmicDarkeningAllowed(false);
        webView.setCustomLinkListener(this);
        webView.setListener(this, this);
        // Every console message from the page is trimmed and treated as a command; returning true
        // marks it as handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                handleConsoleCommand(VideoViewActivity.this, cm.message().trim());
                return true;
            }
        });
        // Loads the page URL held in the url field, set from the intent extra or from a PLAY
        // command.
        webView.loadUrl(url);
    }

    private void setupPlayer(boolean isRetry) {
        // No page: the player fills the screen, the controller never hides on its own (timeout 0)
        // but a touch hides it, the web panel is gone and the status bar is black.
        if (url == null || url.isEmpty()) {
            ScreenUtils.setStatusBarColor(VideoViewActivity.this,"000000");
            playerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            playerView.setControllerShowTimeoutMs(0);
            playerView.setControllerHideOnTouch(true);
            webLayout.setVisibility(View.GONE);
        } else {
            // With a page, the 16:9 resize waits for layout. The page is reloaded only when
            // isRetry is true, so error recovery, which passes false, keeps the current page.
            playerView.post(() -> resizePlayerAfterLayout());
            ScreenUtils.setStatusBarColor(VideoViewActivity.this, hdrHex);
            if (isRetry)
                loadWebPage();
        }
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        // A URL with a single slash after "https:" is rewritten as "http://"
        if (videoUrl.startsWith("https:/") && !videoUrl.contains("://"))
                videoUrl = videoUrl.replace("https:/", "http://");
        MediaSource mediaSource;
        // Only a URL ending exactly in ".mp4" is treated as progressive; anything else, including
        // an mp4 link with a query string, goes to HLS.
        if(videoUrl.endsWith(".mp4")){
            DefaultDataSourceFactory mediaDataSource = new DefaultDataSourceFactory(this, "anQ6rwyt2wtJqkIlg");
            mediaSource = new ProgressiveMediaSource.Factory(mediaDataSource).createMediaSource(Uri.parse(videoUrl));

        }else {
            // 30000 ms connect and read timeouts, and the final true allows redirects between http
            // and https.
            DefaultHttpDataSourceFactory mediaDataSource = new DefaultHttpDataSourceFactory("anQ6rwyt2wtJqkIlg",null,30000,30000, true);
            // Chunkless preparation lets HLS prepare from playlist information without first
            // downloading media segments.
            mediaSource = new HlsMediaSource.Factory(mediaDataSource).setAllowChunklessPreparation(true).createMediaSource(Uri.parse(videoUrl));
        }
                player = new SimpleExoPlayer.Builder(VideoViewActivity.this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

        // resetPosition true starts the new source from its default position; resetState false
        // keeps the player state.
        player.prepare(mediaSource,true,false);

        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        // The click listener is set again on every setup, replacing the previous one.
        screenButton.setOnClickListener(v -> toggleFullScreen(v));

        player.addListener(new Player.EventListener() {

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlayerError(ExoPlaybackException exoPlaybackException) {
                // A cause of falling behind the live window, or a stuck or reset playlist, is
                // recovered by rebuilding the player without reloading the page. Any other error
                // shows the error dialog, whose Ok button finishes the activity.
                if (!(exoPlaybackException.getCause() instanceof BehindLiveWindowException)
                        && !(exoPlaybackException.getCause() instanceof HlsPlaylistTracker.PlaylistStuckException)
                        && !(exoPlaybackException.getCause() instanceof HlsPlaylistTracker.PlaylistResetException))
                    showDialogFromEvent(VideoViewActivity.this,getString(zennoren.mk.recetagatimi.R.string.video_play_error));
                else {
                    releasePlayer();
                    setupPlayerFromEvent(VideoViewActivity.this, false);
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }


            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            }
        });

        // Live streams seek to position 0 of the current window once the player is built.
        if (videoType != null && videoType.equals("live"))
            player.seekTo(0L);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Only exact string equality with the page URL counts as the page itself. Any other page
        // start, including a redirect, ends the activity and returns that URL.
        if (url.equals(this.url))
            webProgress.setVisibility(View.VISIBLE);
        else finishWithUrl(url);
    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, long contentLength, String mimetype, String storage) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // The spinner is hidden on error as well as on finish, so it never stays visible after a
        // failed load.
        webProgress.setVisibility(View.GONE);
    }

    @Override
    public void onCustomLink(String url) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    @Override
    public void onPageFinished(String url) {
        webProgress.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the back button, so a valid backUrl is returned as
        // the result.
        returnToCaller();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The final visibility is applied to the back button and the ad layout; landscape hides
        // both.
        int visibility = View.VISIBLE;
        switch (newConfig.orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
                ScreenUtils.enterFullScreen(VideoViewActivity.this, rootLayout);
                VideoViewActivity.this
                        .getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                visibility = View.GONE;
                // In landscape with a page, the player fills the screen and the page is hidden;
                // without a page the layout is already fullscreen.
                if (url != null && !url.isEmpty()) {
                    playerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    webLayout.setVisibility(View.GONE);
                }
                // In landscape the controls hide 2 seconds after appearing.
                playerView.setControllerShowTimeoutMs(2000);
                playerView.setControllerHideOnTouch(true);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                showSystemUi();
                ScreenUtils.exitFullScreen(VideoViewActivity.this);
                // Portrait always resets the status bar to black, even when a page supplied
                // hdrHex.
                ScreenUtils.setStatusBarColor(VideoViewActivity.this, "000000");
                if (url != null && !url.isEmpty()) {
                    playerView.post(() -> resizePlayerTo16x9());
                    playerView.setControllerShowTimeoutMs(2000);
                    playerView.setControllerHideOnTouch(true);
                    webLayout.setVisibility(View.VISIBLE);
                } else {
                    // Without a page, portrait keeps the controller visible permanently and
                    // touches do not hide it.
                    playerView.showController();
                    playerView.setControllerShowTimeoutMs(0);
                    playerView.setControllerHideOnTouch(false);
                }
            break;
            default:
                // Other orientations return early, so the back button and ad visibility stay
                // unchanged.
                return;
        }
        backButton.setVisibility(visibility);
        findViewById(zennoren.mk.recetagatimi.R.id.adLayout).setVisibility(visibility);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "videoURL" is the stream, and "videoType" chooses the layout: "live" gives the live
        // layout and null gives the recorded one.
        videoUrl = getIntent().getExtras().getString("videoURL");
        if (getIntent().getExtras() != null)
            videoType = getIntent().getExtras().getString("videoType");
        if (getIntent().hasExtra("bannerId")) {
            String bannerExtra = getIntent().getStringExtra("bannerId");
            // An empty or null bannerId extra keeps the default empty string.
            if (bannerExtra != null && !bannerExtra.isEmpty()) {
                bannerId = bannerExtra;
            }
        }
        if (getIntent().hasExtra("back_url")) {
            backUrl = getIntent().getStringExtra("back_url");
            System.out.println("BACL_URL:"+backUrl);
        }
        if (videoType != null) {
            if (videoType.equals("live"))
                setContentView(zennoren.mk.recetagatimi.R.layout.activity_live_video_view);
        } else
            setContentView(zennoren.mk.recetagatimi.R.layout.activity_recorded_video_view);

        // The page URL and header colour have to be read before setupPlayer, which decides the
        // layout mode from url.
        if (getIntent().hasExtra("url"))
            url = getIntent().getStringExtra("url");
        if (getIntent().hasExtra("hdr_hex"))
            hdrHex= getIntent().getStringExtra("hdr_hex");
        playerView = findViewById(zennoren.mk.recetagatimi.R.id.exoPlayerView);
        webLayout = findViewById(zennoren.mk.recetagatimi.R.id.webLayout);
        backButton = findViewById(zennoren.mk.recetagatimi.R.id.btnBack);
        rootLayout = findViewById(zennoren.mk.recetagatimi.R.id.root);
        // These buttons live inside the player view's controller, so they are looked up through
        // playerView; pause and play use ExoPlayer's standard control ids.
        screenButton = playerView.findViewById(zennoren.mk.recetagatimi.R.id.btnScreen);
        pauseButton = playerView.findViewById(zennoren.mk.recetagatimi.R.id.exo_pause);
        playButton = playerView.findViewById(zennoren.mk.recetagatimi.R.id.exo_play);
        // true makes the first setup load the page when a page URL exists.
        setupPlayer(true);
        showBanner();
        backButton.setOnClickListener(v -> onBackClicked(v));
        // Sets the icon to match the orientation the activity started in.
        updateFullScreenIcon();

    }

    @Override
    protected void onDestroy() {
        // Shared dialogs are dismissed and the WebView is freed before the player is released.
        DialogHelper.dismissAll();
        if (webView != null)
            webView.freeMemory();
        if (webView != null)
            webView.onDestroy();
        releasePlayer();
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        // The shared AdManager is marked as in the foreground again before resuming.
        if (DialogHelper.currentAdManager != null)
            DialogHelper.currentAdManager.isForeground = true;

        super.onResume();
        // A visible play button means playback was paused, so clicking it resumes playback.
        if (playButton != null && playButton.getVisibility() == View.VISIBLE)
            playButton.performClick();
    }

    @Override
    protected void onStop() {
        if (DialogHelper.currentAdManager != null)
            DialogHelper.currentAdManager.isForeground = false;
        super.onStop();
        // A visible pause button means video is playing, so clicking it pauses playback while the
        // activity is stopped.
        if (pauseButton != null && pauseButton.getVisibility() == View.VISIBLE)
            pauseButton.performClick();
    }
}
