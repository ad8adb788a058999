/*
 * Screen contract receiving hot-style lists and stepping its page count back.
 */
package contract

import app.presenter.unlock.BaseView
import com.seltalia.bcurd.mvp.model.HotStyleListBean

interface UnlockStyleView : BaseView {
    fun onHotStylesLoaded(data: HotStyleListBean)
    fun decrementPage()
}
