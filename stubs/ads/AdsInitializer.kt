// Stand-in for the ad network's start-up: ad services are not rebuilt here, so it answers at once.
package ads

import adstate.AdsStatus
import android.content.Context

object AdsInitializer {
    fun interface Listener {
        fun onInitialized(status: AdsStatus)
    }

    @JvmStatic
    fun initialize(context: Context, listener: Listener) {
        listener.onInitialized(AdsStatus.NO_AD_NETWORK)
    }
}
