package views

import app.presenter.unlock.BaseView

/** The guide, which only needs the base messages. */
interface GuideView : BaseView
