// Stand-in for Firebase Dynamic Links (the service is gone and the library is not served):
// resolves the deep link that a long dynamic link carries in its `link` query parameter.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {

    /** Answers the link data of the intent's dynamic link, or null when it carries none. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> {
        // Reads only a long link's link parameter; Firebase also resolves short links online.
        val link = intent.data?.takeIf { it.isHierarchical }?.getQueryParameter("link")
        return Tasks.forResult(link?.let { PendingDynamicLinkData(Uri.parse(it)) })
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
