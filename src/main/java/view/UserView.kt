/*
 * A screen that is shown one UserBean, on top of BaseView.
 */
package view

import app.presenter.unlock.BaseView
import com.seltalia.bcurd.mvp.model.UserBean

interface UserView : BaseView {
    fun showUserInfo(data: UserBean)
}
