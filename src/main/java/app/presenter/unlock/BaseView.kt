package app.presenter.unlock

/**
 * What every presenter may ask of its screen; BaseActivity implements it.
 */
interface BaseView {
    fun showLoading(msg: String)
    fun hideLoading()
    fun showMessage(msg: String)
}
