// Part of the ad layer stand-in: told when an interstitial closes (success: an ad was shown).
package ads

fun interface AdCloseListener {
    fun onClosed(success: Boolean)
}
