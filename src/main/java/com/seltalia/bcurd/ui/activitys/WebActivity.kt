/*
 * Reads the title and URL from the extras in initArguments, which BaseActivity runs before
 * setContentView and initView. It then shows the title and a back arrow that finishes the screen,
 * and loads the URL into a WebView.
 */
package com.seltalia.bcurd.ui.activitys

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity

/**
 * Shows a web page: the title comes from "web_title", the page from "web_url".
 */
class WebActivity : BaseActivity() {
    private var webTitle: String? = null
    private var webUrl: String? = null

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initArguments(bundle: Bundle?) {
        super.initArguments(bundle)
        bundle?.let {
            webTitle = it.getString("web_title")
            webUrl = it.getString("web_url")
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = webTitle
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        // Links open inside this screen rather than in a browser.
        webView.webViewClient = WebViewClient()
        // Without a URL the WebView stays blank, and a null title shows as empty text.
        webUrl?.let { webView.loadUrl(it) }
    }
}
