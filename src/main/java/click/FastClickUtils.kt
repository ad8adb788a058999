package click

import android.os.SystemClock
import android.view.View

/**
 * Drops repeated taps: a click is "fast" when the same id was accepted less than [MIN_INTERVAL_MS] ago.
 * The first click of an id, and a click without an id (null), is never fast.
 */
object FastClickUtils {
    private const val MIN_INTERVAL_MS = 500L
    private val lastAccepted = HashMap<Int, Long>()

    fun isFastClick(view: View?): Boolean = isFastClick(view?.id)

    fun isFastClick(id: Int?): Boolean {
        if (id == null) return false
        val now = SystemClock.elapsedRealtime()
        val last = lastAccepted[id]
        if (last != null && now - last < MIN_INTERVAL_MS) return true
        lastAccepted[id] = now
        return false
    }
}
