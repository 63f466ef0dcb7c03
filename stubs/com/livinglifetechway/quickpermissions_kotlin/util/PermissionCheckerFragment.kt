// Stand-in for the quickpermissions-kotlin library (not served): the headless fragment that asks
// Android for permissions, shows the rationale when Android says to, and calls the granted, denied
// or permanently-denied path.
package com.livinglifetechway.quickpermissions_kotlin.util

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

class PermissionCheckerFragment : Fragment() {
    private var options = QuickPermissionsOptions()
    private var onGranted: () -> Unit = {}
    private val launcher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { onResult(it) }

    fun request(permissions: Array<out String>, options: QuickPermissionsOptions, onGranted: () -> Unit) {
        this.options = options
        this.onGranted = onGranted
        if (options.rationaleMessage.isNotEmpty() && permissions.any { shouldShowRequestPermissionRationale(it) }) {
            AlertDialog.Builder(requireContext())
                .setMessage(options.rationaleMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> launcher.launch(arrayOf(*permissions)) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> options.permissionsDeniedMethod?.invoke() }
                .show()
        } else {
            launcher.launch(arrayOf(*permissions))
        }
    }

    private fun onResult(results: Map<String, Boolean>) {
        val denied = results.filterValues { !it }.keys
        when {
            results.isNotEmpty() && denied.isEmpty() -> onGranted()
            // Only the callback runs here; by default the library also shows a dialog offering the
            // app's settings screen.
            denied.any { !shouldShowRequestPermissionRationale(it) } -> options.permanentDeniedMethod?.invoke()
            else -> options.permissionsDeniedMethod?.invoke()
        }
    }
}
