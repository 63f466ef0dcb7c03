/*
 * Looks up the advertising id on the IO dispatcher, using the application context that init keeps.
 * Any exception from the lookup becomes null, so callers must handle a missing id.
 */
package ads

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The device's advertising id, or null where Play services can't give it. */
object UserIdProvider {
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    suspend fun getUserId(): String? = withContext(Dispatchers.IO) {
        try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (e: Exception) {
            null
        }
    }
}
