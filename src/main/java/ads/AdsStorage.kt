/*
 * Persists the last config as JSON, plus a separate integer version, in private preferences named
 * "ads". init must run before any other call, because every call reads the lateinit preferences.
 */
package ads

import android.content.Context
import android.content.SharedPreferences
import model.AdsData

/** The last fetched config and its version, kept across starts. */
object AdsStorage {
    private const val CONFIG = "config"
    private const val VERSION = "version"
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("ads", Context.MODE_PRIVATE)
    }

    fun save(data: AdsData) {
        preferences.edit().putString(CONFIG, data.toJson()).apply()
    }

    /**
     * Null when no config was ever saved; otherwise the JSON written by save is parsed back
     * through AdsData.fromJson.
     */
    fun current(): AdsData? = preferences.getString(CONFIG, null)?.let { AdsData.fromJson(it) }

    fun setVersion(version: Int) {
        preferences.edit().putInt(VERSION, version).apply()
    }

    /**
     * Reads 0 until setVersion is first called.
     */
    fun storedVersion(): Int = preferences.getInt(VERSION, 0)
}
