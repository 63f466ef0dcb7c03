/*
 * Runs once, after the next global layout. It unregisters itself, reads the window's visible
 * display frame and stores that frame's top edge as the activity's topOffset, which
 * updateTransitionHeight later applies.
 */
package zennoren.mk.recetagatimi

import android.graphics.Rect
import android.view.ViewGroup
import android.view.ViewTreeObserver

class LayoutTopListener internal constructor(
    private val group: ViewGroup,
    private val activity: MainActivity
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        group.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val rect = Rect()
        group.getWindowVisibleDisplayFrame(rect)
        activity.topOffset = rect.top
    }
}
