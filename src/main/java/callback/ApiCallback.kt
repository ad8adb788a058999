package callback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Receives a request's result on the main thread; any failure arrives as a readable
 * [com.seltalia.library.net.neterror.Throwable].
 */
abstract class ApiCallback<T> : Observer<T> {

    override fun onSubscribe(d: Disposable) {}

    final override fun onError(e: Throwable) {
        onError(com.seltalia.library.net.neterror.Throwable.from(e))
    }

    abstract fun onError(e: com.seltalia.library.net.neterror.Throwable)

    override fun onComplete() {}
}
