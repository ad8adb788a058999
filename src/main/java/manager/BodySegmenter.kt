package manager

import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Uploads a photo to the server off the main thread and reports the URL of the stored copy to the
 * callback. Each upload replaces the one callback: callers set it right after process(), so a result
 * that comes before that waits for it, and an earlier screen's callback never gets it.
 */
class BodySegmenter private constructor() {
    private var callback: ImageProcessorCallback? = null
    private var pending: ((ImageProcessorCallback) -> Unit)? = null

    interface ImageProcessorCallback {
        fun onSuccess(imgPath: String)
        fun onError(errorInfo: String)
    }

    @Synchronized
    fun setCallback(callback: ImageProcessorCallback?) {
        this.callback = callback
        val result = pending
        if (callback != null && result != null) {
            pending = null
            result(callback)
        }
    }

    fun process(type: String, path: String) {
        synchronized(this) {
            callback = null
            pending = null
        }
        val file = File(path)
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
        ApiProvider().getService().upload(part).subscribeOn(Schedulers.io()).subscribe({
            finish { callback -> if (it.status == 200) callback.onSuccess(it.data) else callback.onError(it.message) }
        }, {
            finish { callback -> callback.onError(com.seltalia.library.net.neterror.Throwable.from(it).message) }
        })
    }

    @Synchronized
    private fun finish(result: (ImageProcessorCallback) -> Unit) {
        val current = callback
        if (current != null) result(current) else pending = result
    }

    companion object {
        private val instance = BodySegmenter()

        fun getInstance(): BodySegmenter? = instance
    }
}
