/*
 * Builds the main-thread coroutine dispatcher once, when this file's class loads. It wraps a
 * main-looper Handler whose messages are asynchronous. Any exception during construction leaves
 * mainDispatcher null instead of being thrown.
 */
@file:JvmName("MainDispatcherLoader")

package dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

/**
 * JvmField exposes this as a plain static field with no getter.
 */
@JvmField
val mainDispatcher: MainDispatcherBase? = runCatching {
    HandlerContext(
        createHandler(
            looper = Looper.getMainLooper(),
            async = true
        )
    )
}.getOrNull()

/**
 * With async false a plain Handler is returned. Otherwise the API level decides how the async
 * Handler is obtained.
 */
fun createHandler(looper: Looper, async: Boolean): Handler = when {
    !async -> Handler(looper)
    // From API 28, the static Handler.createAsync factory is called by reflection.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Handler::class.java
        .getDeclaredMethod("createAsync", Looper::class.java)
        .invoke(null, looper) as Handler
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN -> {
        // Only a missing hidden constructor falls back to a plain Handler
        val constructor = try {
            Handler::class.java
                .getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
        } catch (e: NoSuchMethodException) {
            null
        }
        // null is the Handler.Callback, and true asks for asynchronous messages.
        constructor?.newInstance(looper, null, true) ?: Handler(looper)
    }
    else -> Handler(looper)
}
