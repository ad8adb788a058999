/*
 * Inflates the fragment's layout without attaching it, then calls initData once the view exists.
 * Loading calls go to the host activity when it is a BaseView, and messages become toasts.
 */
package com.seltalia.bcurd.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.presenter.unlock.BaseView

/**
 * Base of the tabs: inflates getLayoutResId() and runs initData() once the view exists.
 */
abstract class BaseFragment : Fragment(), BaseView {

    abstract fun getLayoutResId(): Int

    open fun initData() {}

    /**
     * onHide and onShow do nothing here, and nothing in this class calls them.
     */
    open fun onHide() {}

    open fun onShow() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    /**
     * requireContext throws if the fragment is not attached, so toasts only work while it is
     * attached.
     */
    fun showToast(msg: String) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    fun openActivity(cls: Class<*>?) {
        cls?.let { startActivity(android.content.Intent(requireContext(), it)) }
    }

    override fun showLoading(msg: String) {
        (activity as? BaseView)?.showLoading(msg)
    }

    override fun hideLoading() {
        (activity as? BaseView)?.hideLoading()
    }

    override fun showMessage(msg: String) {
        showToast(msg)
    }
}
