// Stand-in for the quickpermissions-kotlin library (not served): runs the block once the
// permissions are granted, asking for them through PermissionCheckerFragment when they are not.
package com.livinglifetechway.quickpermissions_kotlin

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.livinglifetechway.quickpermissions_kotlin.util.PermissionCheckerFragment
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions

fun AppCompatActivity.runWithPermissions(
    vararg permissions: String,
    options: QuickPermissionsOptions = QuickPermissionsOptions(),
    callback: () -> Unit
) {
    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
        callback()
        return
    }
    val tag = PermissionCheckerFragment::class.java.canonicalName
    val fragment = supportFragmentManager.findFragmentByTag(tag) as? PermissionCheckerFragment
        ?: PermissionCheckerFragment().also { supportFragmentManager.beginTransaction().add(it, tag).commitNow() }
    fragment.request(permissions, options, callback)
}
