// Stand-in for the AdvancedWebView library (not served): a WebView that reports page events to a
// listener, hands the page's own command links to a custom-link listener, and keeps doing both when
// the activity sets its own WebViewClient, which gets its callbacks too.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    /** Told of each link the page opens that carries a type= parameter: the page's own commands. */
    public interface CustomLinkListener {
        void onCustomLink(String url);
    }

    private Listener listener;
    private CustomLinkListener customLinkListener;
    private WebViewClient client;

    public AdvancedWebView(Context context) {
        super(context);
        super.setWebViewClient(new Client());
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebViewClient(new Client());
    }

    /**
     * The activity argument is ignored here; the library keeps it to open file choosers for
     * uploads.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (this.listener != null)
                this.listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
                        mimeType, contentLength, contentDisposition, userAgent);
        });
    }

    public void setCustomLinkListener(CustomLinkListener listener) {
        this.customLinkListener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
    }

    public void setCookiesEnabled(boolean enabled) {
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setThirdPartyCookiesEnabled(boolean enabled) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
    }

    /** Goes back in history and answers false; answers true when there is nothing to go back to. */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    /**
     * Only calls destroy(); the library's onDestroy also first removes the view from its parent
     * and clears its child views.
     */
    public void onDestroy() {
        destroy();
    }

    private class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) listener.onPageStarted(url, favicon);
            if (client != null) client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) listener.onPageFinished(url);
            if (client != null) client.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (listener != null && request.isForMainFrame())
                listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()),
                        request.getUrl().toString());
            if (client != null) client.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            if (client != null) client.onReceivedHttpError(view, request, response);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // The custom-link listener is not part of the library: here any URL containing type=
            // anywhere goes to that listener and is never loaded.
            if (customLinkListener != null && url.contains("type=")) {
                customLinkListener.onCustomLink(url);
                return true;
            }
            return client != null && client.shouldOverrideUrlLoading(view, request);
        }
    }
}
