/*
 * Reads device values on demand from the system services of the given context. Nothing is cached,
 * so each call reflects the current state. Some values come back as strings ready to send and
 * others as Int or Boolean; vibrate is the one call that acts rather than reads.
 */
package device

import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.NotificationManagerCompat

/** The device values the page asks for with os_check. */
object DeviceInfo {
    /** Width and height of the screen in pixels. */
    fun screenSize(context: Context): Pair<Int, Int> =
        context.resources.displayMetrics.run { widthPixels to heightPixels }

    /**
     * Uses the smallest width in dp, so rotating the screen does not change the answer: 411 dp
     * gives "phone", and 600 dp or more gives "tablet".
     */
    fun deviceType(context: Context): String =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"

    /** The media volume, from 0 to its maximum. */
    fun volume(context: Context): String =
        audio(context).getStreamVolume(AudioManager.STREAM_MUSIC).toString()

    /** "true" when the active network is Wi-Fi. */
    fun wifi(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the capabilities are null and the answer is "false".
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
        return (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true).toString()
    }

    /** The battery level in percent. */
    fun battery(context: Context): Int =
        batteryManager(context).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

    fun charging(context: Context): Boolean = batteryManager(context).isCharging

    /** True when the ringer is set to vibrate. */
    fun vibration(context: Context): Boolean = audio(context).ringerMode == AudioManager.RINGER_MODE_VIBRATE

    fun notificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun vibrate(context: Context, milliseconds: Long) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists from API 26 (O); older devices take the deprecated call that
        // accepts only a duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(milliseconds)
        }
    }

    private fun audio(context: Context) = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private fun batteryManager(context: Context) = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
}
