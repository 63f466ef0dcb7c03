/*
 * Passes one loaded AdsData value to the activity's onAdsLoadedData handler.
 */
package zennoren.mk.recetagatimi

import model.AdsData

class AdsResultCollector(private val activity: MainActivity, private val value: AdsData) {
    fun collectValue() {
        activity.onAdsLoadedData(value)
    }
}
