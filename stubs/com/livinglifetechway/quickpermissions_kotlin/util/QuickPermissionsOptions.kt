// Stand-in for the quickpermissions-kotlin library (not served): what a permission request shows
// and whom it tells when the permission is denied or permanently denied.
package com.livinglifetechway.quickpermissions_kotlin.util

/**
 * The callbacks take no argument here; the library's callbacks receive the
 * QuickPermissionsRequest.
 */
class QuickPermissionsOptions(
    val rationaleMessage: String = "",
    val permanentDeniedMethod: (() -> Unit)? = null,
    val permissionsDeniedMethod: (() -> Unit)? = null
)
