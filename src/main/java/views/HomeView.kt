/*
 * The screen gets an ID photo, a possibly null list of error texts, the hot styles, and a call to
 * end refreshing.
 */
package views

import app.presenter.unlock.BaseView
import com.seltalia.bcurd.mvp.model.HotStyleListBean
import com.seltalia.bcurd.mvp.model.IDPhotoBean

/** The home tab, as HomePresenter drives it. */
interface HomeView : BaseView {
    fun showPhoto(photoBean: IDPhotoBean)
    fun showErrorList(errList: ArrayList<String>?)
    fun showHotStyles(data: HotStyleListBean)
    fun finishRefresh()
}
