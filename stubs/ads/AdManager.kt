// Stand-in for the ad network's interstitial and banner manager: ad services are not rebuilt here.
// It never has an ad to show, so each caller waiting on an ad is answered at once as closed without one.
package ads

import android.app.Activity
import android.view.ViewGroup
import model.AdsData

class AdManager(activity: Activity, adsData: AdsData) {
    var closeListener: AdCloseListener? = null
    var isAdShowing: Boolean = false
    @JvmField var isForeground: Boolean = true
    @JvmField var pendingAd: Any? = null

    fun show() {
        isAdShowing = false
        closeListener?.onClosed(false)
    }

    fun setOnCloseListener(listener: AdCloseListener) {
        closeListener = listener
        if (!isAdShowing) listener.onClosed(false)
    }

    fun showInterstitial(callback: AdCloseListener) {
        pendingAd = null
        callback.onClosed(false)
    }

    fun loadBanner(container: ViewGroup) {
        // no banner to load: the slot stays empty
    }

    fun setPaused(paused: Boolean) {
        // no ad on screen to pause or resume
    }

    fun destroy() {
        closeListener = null
        pendingAd = null
    }
}
