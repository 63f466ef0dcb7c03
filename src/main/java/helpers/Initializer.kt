/*
 * Must run once at application start, before AdsStorage, PermissionStore or UserIdProvider is
 * used, because each keeps a lateinit reference that is set only here.
 */
package helpers

import ads.AdsStorage
import ads.UserIdProvider
import android.app.Application
import utils.PermissionStore

/** Hands the application context to the classes that keep state. */
object Initializer {
    @JvmStatic
    fun init(application: Application) {
        AdsStorage.init(application)
        PermissionStore.init(application)
        UserIdProvider.init(application)
    }
}
