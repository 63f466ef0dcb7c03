/*
 * Runs the page's UI commands against whatever activity each call passes in. Every dialog shown is
 * kept in a list until dismissAll closes those still showing and empties the list.
 * currentAdManager is a plain shared slot that any screen may set or read.
 */
package utils

import ads.AdManager
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog

/** The page's dialog, share and open-outside commands, and the ad manager handed from screen to screen. */
object DialogHelper {
    @JvmField
    var currentAdManager: AdManager? = null
    private val dialogs = mutableListOf<Dialog>()

    @JvmStatic
    fun show(activity: Activity, message: String) {
        dialogs += AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    @JvmStatic
    fun share(activity: Activity, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The chooser has no title and carries the send intent as its EXTRA_INTENT.
        activity.startActivity(Intent.createChooser(send, null))
    }

    /** Opens the target, an app's package or an address, outside the app. */
    @JvmStatic
    fun openExternal(activity: Activity, target: String) {
        // A package with a launcher activity is started directly; anything else, including an
        // address, is opened as an ACTION_VIEW of the parsed Uri.
        val intent = activity.packageManager.getLaunchIntentForPackage(target)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse(target))
        activity.startActivity(intent)
    }

    @JvmStatic
    fun dismissAll() {
        dialogs.forEach { if (it.isShowing) it.dismiss() }
        dialogs.clear()
    }
}
