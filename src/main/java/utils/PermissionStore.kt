/*
 * Maps each permission type name the page uses, such as "camera" or "gps", to an integer in
 * private preferences. A type never recorded reads as 0, and init must run before either call.
 */
package utils

import android.content.Context
import android.content.SharedPreferences

/** The last known state of each permission the page asked about (1 granted, 2 permanently denied), kept across starts. */
object PermissionStore {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("permissions", Context.MODE_PRIVATE)
    }

    fun record(type: String, state: Int) {
        preferences.edit().putInt(type, state).apply()
    }

    fun state(type: String): Int = preferences.getInt(type, 0)
}
