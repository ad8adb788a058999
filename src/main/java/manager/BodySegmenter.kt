package manager

import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Uploads a photo to the server off the main thread and reports the URL of the stored copy to the
 * callback that is set when the upload finishes; each upload replaces the one callback.
 */
class BodySegmenter private constructor() {
    @Volatile
    private var callback: ImageProcessorCallback? = null

    interface ImageProcessorCallback {
        fun onSuccess(imgPath: String)
        fun onError(errorInfo: String)
    }

    fun setCallback(callback: ImageProcessorCallback?) {
        this.callback = callback
    }

    fun process(type: String, path: String) {
        val file = File(path)
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
        ApiProvider().getService().upload(part).subscribeOn(Schedulers.io()).subscribe({
            if (it.status == 200) callback?.onSuccess(it.data) else callback?.onError(it.message)
        }, {
            callback?.onError(com.seltalia.library.net.neterror.Throwable.from(it).message)
        })
    }

    companion object {
        private val instance = BodySegmenter()

        fun getInstance(): BodySegmenter? = instance
    }
}
