/*
 * Runs the first-launch guide as a three-page ViewPager, keeping currentPage in step with the page
 * indicator through the page-change listener. A login request starts as soon as the screen opens.
 * The start button advances one page; tapping it past the last page opens MainActivity when there
 * is no stored token, otherwise VipActivity. The back key is swallowed, so the guide can only be
 * left through that button.
 */
package com.seltalia.bcurd.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import manager.UserManager
import app.presenter.unlock.LoginPresenter
import views.GuideView
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import adapter.GuidePagerAdapter
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity(), GuideView {

    private val guidePresenter by lazy {
        LoginPresenter()
    }

    override fun shouldShowTitleBar() = false

    override fun getLayoutId() = R.layout.activity_guide

    // 引导页资源文件的 id
    private val pageLayouts = intArrayOf(
        R.layout.item_guide1,
        R.layout.item_guide2,
        R.layout.item_guide3
    )

    //当前所在页面
    private var currentPage: Int = 0

    override fun initView() {
        guidePresenter.attachView(this)
        // The login runs in the background while the user pages through the guide, so the token
        // check at the end can see its result.
        guidePresenter.login()
        setupViews()
    }

    private fun setupViews() {
        // The indicator count is fixed at 3 and must match the number of entries in pageLayouts.
        pageIndicatorView.count = 3
        val adapter = GuidePagerAdapter(this, pageLayouts)
        vp_guide_viewpager.adapter = adapter
        vp_guide_viewpager.setOnPageChangeListener(pageChangeListener)
        btn_guide_start.setOnClickListener { onStartClicked(it) }
    }

    //滑动监听
    private var pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            pageIndicatorView.selection = position
            updateCurrentPage(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    fun updateCurrentPage(position: Int) {
        currentPage = position
    }

    //切换到下一页，翻过最后一页时跳转
    private fun onStartClicked(view: View) {
        // currentPage is incremented before the check. On the last page (index 2) a tap makes it
        // 3, which equals pageLayouts.size and triggers navigation.
        vp_guide_viewpager.currentItem = ++currentPage
        if (currentPage == pageLayouts.size) {
            if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
                // 启动 MainActivity
                switchToActivity(MainActivity::class.java)
            } else {
                val bundle = Bundle()
                bundle.putBoolean("IS_GUIDE", true)
                // IS_GUIDE true tells VipActivity that it was opened from the guide.
                switchToActivity(VipActivity::class.java, bundle)
            }
            // 添加动画
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        guidePresenter.detachView()
        // The listener is detached so the pager holds no reference to this destroyed activity.
        vp_guide_viewpager.setOnPageChangeListener(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so pressing it does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
