package views

import app.presenter.unlock.BaseView
import com.seltalia.bcurd.mvp.model.IDPhotoBean

/** The ID photo editor, as IdPhotoPresenter drives it. */
interface ChangeIDPhotoView : BaseView {
    fun showPhoto(idPhoto: IDPhotoBean)
    fun onGenerateFailed()
    fun onSubmitSuccess()
    fun onSubmitFailed()
}
