// Stand-in for Firebase Dynamic Links (the service is gone and the library is not served):
// the deep link that a dynamic link carries.
package com.google.firebase.dynamiclinks

import android.net.Uri

/**
 * Holds only the link, unlike Firebase's class, which also gives click time and minimum app
 * version.
 */
class PendingDynamicLinkData(val link: Uri?)
