package app.presenter.unlock

/** The sample-style screen's presenter; the screen only attaches and detaches it. */
class SamplePresenter : BasePresenter<BaseView>()
