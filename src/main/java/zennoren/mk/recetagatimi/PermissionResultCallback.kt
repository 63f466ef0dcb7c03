/*
 * Turns a Boolean result into an os_check report for one key: not granted, plus '2' when the
 * denial is permanent.
 */
package zennoren.mk.recetagatimi

internal class PermissionResultCallback(
    private val activity: MainActivity,
    private val key: String
) : (Boolean) -> Unit {
    override fun invoke(permanentlyDenied: Boolean) {
        activity.sendOsCheck(key, false, if (permanentlyDenied) "2" else null)
    }
}
