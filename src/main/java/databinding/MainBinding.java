/*
 * Inflates layout main without a parent and looks up its progress bar, transition view, web view
 * and splash view once. Screens then read them as fields instead of calling findViewById.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import im.delight.android.webview.AdvancedWebView;
import zennoren.mk.recetagatimi.R;

/** The views of layout main. */
public final class MainBinding {
    private final LinearLayout rootView;
    public final ProgressBar progressBar1;
    public final View viewTransition;
    public final AdvancedWebView webView;
    public final View splashView;

    private MainBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.progressBar1 = rootView.findViewById(R.id.progressBar1);
        this.viewTransition = rootView.findViewById(R.id.viewTransition);
        this.webView = rootView.findViewById(R.id.webView);
        this.splashView = rootView.findViewById(R.id.splashView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // The cast requires the layout's root to be a LinearLayout. Because the layout is inflated
        // with no parent, the caller must set getRoot() as its content itself.
        return new MainBinding((LinearLayout) inflater.inflate(R.layout.main, null, false));
    }
}
