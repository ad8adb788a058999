/*
 * Screen contract for login, told through onLoginSuccess when it succeeds.
 */
package contract

import app.presenter.unlock.BaseView

interface LoginView : BaseView {
    fun onLoginSuccess()
}
