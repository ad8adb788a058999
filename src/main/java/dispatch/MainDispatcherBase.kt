/*
 * Sealed root for main-thread coroutine dispatchers, subclassable only within this package and
 * module.
 */
package dispatch

import kotlinx.coroutines.MainCoroutineDispatcher

sealed class MainDispatcherBase : MainCoroutineDispatcher()
