/*
 * Carries the config as four strings in a flat JSON object whose keys are the companion constants,
 * so toJson and fromJson round-trip each other.
 */
package model

import org.json.JSONObject

/** The app's remote config: window and header colours (hex without '#'), banner id and config version. */
class AdsData(
    var backgroundColor: String,
    var headerHex: String,
    var bannerId: String,
    var version: String
) {
    /** Readies the config for the screens that use it after the interstitial: a header falls back to the window colour. */
    fun prepare() {
        // Example: backgroundColor "FFFFFF" with an empty headerHex leaves headerHex as "FFFFFF";
        // a header that is already set is kept.
        if (headerHex.isBlank()) headerHex = backgroundColor
    }

    fun toJson(): String = JSONObject()
        .put(BACKGROUND_COLOR, backgroundColor)
        .put(HEADER_HEX, headerHex)
        .put(BANNER_ID, bannerId)
        .put(VERSION, version)
        .toString()

    companion object {
        private const val BACKGROUND_COLOR = "backgroundColor"
        private const val HEADER_HEX = "headerHex"
        private const val BANNER_ID = "bannerId"
        private const val VERSION = "version"

        // Missing keys fall back: backgroundColor to "FFFFFF", version to "0" and the other two to
        // empty. Malformed JSON throws JSONException.
        fun fromJson(json: String): AdsData = JSONObject(json).run {
            AdsData(
                optString(BACKGROUND_COLOR, "FFFFFF"),
                optString(HEADER_HEX),
                optString(BANNER_ID),
                optString(VERSION, "0")
            )
        }
    }
}
