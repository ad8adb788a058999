package manager

import callback.ApiCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs a request of the provider's service on the io thread and hands the result to the callback on
 * the main thread.
 */
class RetrofitClient private constructor(private val provider: ApiProvider) {

    fun <T> call(source: Observable<T>, callback: ApiCallback<T>) {
        source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback)
    }

    companion object {
        fun create(provider: ApiProvider): RetrofitClient = RetrofitClient(provider)
    }
}
