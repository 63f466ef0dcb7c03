// Stand-in for the ad network's initialisation status: ad services are not rebuilt here.
package adstate

enum class AdsStatus {
    /** The stand-in ad layer has no ad network behind it. */
    NO_AD_NETWORK
}
